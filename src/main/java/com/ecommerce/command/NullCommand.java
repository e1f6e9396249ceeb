/*
 * Serves a directory that the request has mapped to a filesystem path. It either streams one file
 * with a content type chosen from its extension, or builds a sorted listing of links for a view
 * named "dir". browse reads the resolved path and the mapping entry from request attributes and
 * turns the path into a local file path. It refuses any path that has a ".." element, answers 304
 * when the client's date matches the file's, and fills two parallel request attributes for the
 * listing. The forward methods only set the caching flag or the content type before the parent
 * forwards.
 */
package com.ecommerce.command;

/**
 * Command that forwards requests or browses a mapped directory.
 * 
 */
public class NullCommand extends com.ecommerce.command.ParentCommand {
    
    /** log4j logger */
    private final static org.apache.log4j.Logger logger = 
        org.apache.log4j.Logger.getLogger(NullCommand.class);

    /** Creates a new instance of NullCommand */
    public NullCommand() {
    }
    
    /**
     * 
     * @param command command to copy from
     */
    public NullCommand(com.ecommerce.command.ParentCommand command) { 
        super(command); 
    }
    
    /** 
     * 浏览目录
     * @return "dir" for a directory listing, or null
     */ 
    public String browse() {
        // Default label for the parent-directory link, kept when the platform is not initialised
        // or the configuration has no "message.updirtxt" entry.
        String strDirUp = "[上一级目录]";
        
        // Configuration is read only after Platform reports that it is initialised.
        if (com.ecommerce.util.Platform.isInit()) {
            strDirUp = com.ecommerce.util.Configuration.get(
                "message.updirtxt", strDirUp);
            
        } 
            
        return browse(strDirUp);
        
    }
    
    /**
     * 浏览目录
     * @param strDirUp 上一级目录
     * @return "dir" for a directory listing, or null
     */ 
    public final String browse(String strDirUp) {
        // Caching is turned back on, but the headers limit it to two seconds, so a listing goes
        // stale quickly.
        setIsNoCache(false);
        
        getResponse().setHeader("pragma", "max-age=2");
        getResponse().setHeader("Cache-Control", "max-age=2");
        
        // "CS.cp" holds the filesystem path that this request resolved to; without it nothing is
        // listed or sent, and the caller gets null.
        String strContextPath = (String)getRequest().getAttribute("CS.cp");
        
        if (strContextPath == null || strContextPath.length() == 0) {
            return null;
        }
        
        // The mapping entry may be null; it only decides how nIndex is found below.
        com.ecommerce.util.TableEntry mappingEntry = 
        (com.ecommerce.util.TableEntry)getRequest().getAttribute("CS.ce");
        
        // 目录根目录
        if (strContextPath.startsWith("//")) {
            // A leading "//" is cut to a single slash, e.g. "//data/x" becomes "/data/x".
            strContextPath = strContextPath.substring(1);
            
        }
        
        // 相对目录
        String strPath = getRequest().getPathInfo();        
        if (strPath == null) {
            // Null path info becomes empty, so every indexOf on it returns -1 and nIndex stays
            // negative.
            strPath = "";
        }
        // nIndex ends up as the position in the path info of the slash that closes the mapped
        // prefix, or -1 if the path stops before it.
        int nIndex = -1;
        
        if (mappingEntry != null) {
            String strKey = mappingEntry.getKey();
            
            // Counts the slashes in the mapping key and then walks the same number of slashes in
            // the path. For key "/files/" (two slashes) and path "/files/a/b.txt", the walk stops
            // at index 0 and then at index 6, so nIndex is 6.
            int nCount = 0;
            int nPointer = -1;
            
            // skip as many '/' in the path as the mapping key contains
            while ( (nPointer=strKey.indexOf('/', nPointer + 1)) >= 0) {
                nCount++;
            }
            
            nIndex = -1;
            
            while (nCount > 0 && (nIndex=strPath.indexOf('/', nIndex + 1)) >= 0) {
                nCount--;
            }
            
        } else {
            // With no mapping entry, the second slash marks the prefix end: "/docs/a.pdf" gives 5
            // and "/docs" gives -1.
            nIndex = strPath.indexOf('/', 1);
            
        }
        
        // Slashes become the platform separator, and a doubled separator is then collapsed into
        // one.
        String tmpContextPath = com.business.b2c.util.StringUtils.replace(
            strContextPath, "/", java.io.File.separator);
        
        tmpContextPath = com.business.b2c.util.StringUtils.replace(tmpContextPath, 
            new StringBuffer(java.io.File.separator).append(java.io.File.separatorChar
                ).toString(), java.io.File.separator);
        
        try {
            // Decoding happens after the separator change. URLDecoder also turns '+' into a space.
            // If decoding fails, the undecoded path is kept.
            tmpContextPath = java.net.URLDecoder.decode(tmpContextPath, "UTF-8");
            
        } catch (Exception e) {
        }
        
        // The ".." check runs after decoding, so an escaped "%2e%2e" element is caught as well.
        // Such requests are refused with 403 before any file is opened; the response is marked as
        // handled, so that CentralServlet does not forward to the folder as a page again.
        if (hasParentSegment(tmpContextPath)) {
            getResponse().setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
            setIsRedirect(true);
            return null;
        }
        
        // The path goes past the mapped prefix, neither the request nor the resolved path ends
        // in a separator, and the target is not a directory. It is therefore sent as one file
        // instead of being listed.
        if (nIndex > 0 && strPath.endsWith("/") == false
                && tmpContextPath.endsWith(java.io.File.separator) == false
                && new java.io.File(tmpContextPath).isDirectory() == false) {
            // Stays null when the name has no usable dot, and is passed to downloadFile that way.
            String contentType = null;
            
            // The extension comes from the request path, not the file path. The condition excludes
            // a dot at index 0. For "/files/a.PDF" it gives "pdf" and therefore "application/pdf".
            // An unknown extension sets an empty content type.
            int pointerLastDot = strPath.lastIndexOf('.');
            
            if (pointerLastDot > 0) {
                String extension = strPath.substring(pointerLastDot + 1
                                ).trim().toLowerCase();
                
                contentType = getContentType(extension);
                getResponse().setContentType(contentType); 
            }
            
            // The download name is the text after the last separator, e.g. "a.PDF" for a path
            // ending in "files\a.PDF" on Windows.
            downloadFile(tmpContextPath, tmpContextPath.substring(
                tmpContextPath.lastIndexOf(java.io.File.separatorChar) + 1), 
                    contentType);
            
            // The file has been written to the response, so no view is returned.
            return null;
        }
        
        // listFile is read below as returning directories first: the first m_lstDir.length entries
        // are directories, and the rest are files.
        com.business.util.FileOperation fileOperation = new com.business.util.FileOperation();
        
        // Parallel lists: lstPath.get(i) is the link for the display text lstName.get(i).
        java.util.List lstPath = new java.util.ArrayList();
        java.util.List lstName = new java.util.ArrayList();
        
        com.business.util.ChineseComparator comparator = 
            new com.business.util.ChineseComparator();
        
        // The header is compared as an exact string with the file date in the same GMT format. An
        // equal instant written in any other format does not match, and the full listing is sent.
        String ifModifiedSince = getRequest().getHeader("If-Modified-Since");
        java.text.DateFormat sdf = new java.text.SimpleDateFormat(
                     "EEE, dd MMM yyyy HH:mm:ss z", java.util.Locale.US);
        
        java.io.File targetFile = new java.io.File(tmpContextPath); 
        
        if (targetFile.exists()) {           
            // The GMT zone is needed so that the formatted date matches what clients send back.
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            
            String fileLastModified = sdf.format(
                new java.util.Date(targetFile.lastModified()));
            
            if (ifModifiedSince != null && ifModifiedSince.length() > 0
                    && ifModifiedSince.equals(fileLastModified)) {
                
                try {
                    // A 304 is sent and the redirect flag is set so that no page is forwarded. If
                    // sendError throws, the error is logged and the normal listing continues.
                    getResponse().sendError(
                        javax.servlet.http.HttpServletResponse.SC_NOT_MODIFIED);
                    setIsRedirect(true);
                    
                    return null;
                    
                } catch (java.io.IOException e) {
                    logger.fatal("设置上次修改时间时异常。", e);
                }
            }
            
            getResponse().setHeader("Last-Modified", fileLastModified);
             
        }
        
        // A trailing slash is added so that entry names can be appended directly to build child
        // links.
        String strThisPath = getRequest().getRequestURI();
        
        if (strThisPath.endsWith("/") == false) {
            strThisPath = strThisPath + "/";
        }
        String[] lstFile = fileOperation.listFile(tmpContextPath);
        
        // The up link is added only when something follows the prefix slash. For path "/files/a/"
        // (nIndex 6, length 9) and URI "/ctx/files/a/", the search starts before the final slash
        // and yields "/ctx/files/".
        if (nIndex > 0 && nIndex < strPath.length() - 1) {
            // 上一级目录
            lstPath.add(strThisPath.substring(0, strThisPath.lastIndexOf(
                '/', strThisPath.length() - 2) + 1));
            lstName.add(strDirUp);
        }
        
        // A null directory array counts as no directories.
        int nDirCount = fileOperation.m_lstDir == null ? 0 : fileOperation.m_lstDir.length;
        
        // sort
        String[] lstTrueFile = new String[lstFile.length - nDirCount];
        
        if (lstTrueFile.length > 0) {
            for (int i = 0; i < lstTrueFile.length; i++) {
                lstTrueFile[i] = lstFile[nDirCount + i];
            }
            
            java.util.Arrays.sort(lstTrueFile, comparator);
        }
        
        // Full directory names are taken from the first nDirCount entries of m_lstFullname.
        String[] lstDirFullname = new String[nDirCount];
        
        if (nDirCount > 0) {
            for (int i = 0; i < lstDirFullname.length; i++) {
                lstDirFullname[i] = fileOperation.m_lstFullname[i];
            }

            // The full names and the short names are sorted separately and then paired by index,
            // so the two sorts must put matching entries at the same position.
            java.util.Arrays.sort(lstDirFullname, comparator);
            java.util.Arrays.sort(fileOperation.m_lstDir, comparator);
            
            for (int i = 0; i < lstDirFullname.length; i++) {
                // Only the last element of each full name is used for the link. It is URL-encoded
                // and gets a trailing slash, so following it lists that directory.
                String strFullname = com.business.b2c.util.StringUtils.replace(
                    lstDirFullname[i], "/", java.io.File.separator);
                
                String strFullPath = strFullname;
                
                strFullname = strFullname.substring(strFullname.lastIndexOf(
                    java.io.File.separatorChar) + 1);
                    
                try {
                    // URLEncoder writes spaces as '+'. If encoding fails, the raw name is used in
                    // the link.
                    strFullname = java.net.URLEncoder.encode(strFullname, "UTF-8");
                    
                } catch (Exception e) {
                }
                
                lstPath.add(new StringBuffer(strThisPath).append(strFullname
                    ).append("/").toString());
                
                lstName.add(fileOperation.m_lstDir[i]);
            }
        }
        
        // File links are the directory URI plus the encoded name, while the unencoded name is
        // shown as the link text.
        for (int i = 0; i < lstTrueFile.length; i++) {
            String strFileName = lstTrueFile[i];
            
            try {
                strFileName = java.net.URLEncoder.encode(strFileName, "UTF-8");
           
            } catch (Exception e) {
            }
            
            lstPath.add(new StringBuffer(strThisPath).append(strFileName).toString());
            lstName.add(lstTrueFile[i]);
        }
        
        // The view reads these two lists; returning "dir" selects it.
        getRequest().setAttribute("lstPath", lstPath);
        getRequest().setAttribute("lstName", lstName);
        
        return "dir";
    }
    
    /**
     * 判断路径中是否含有上一级目录（..）
     * @param path 路径
     * @return true if any element of the path is ".."
     */
    private static boolean hasParentSegment(String path) {
        // Splits on both '/' and '\' and trims each element, so "a/../b" and "a\ ..\b" match while
        // "a..b" does not.
        String[] parts = path.split("[/\\\\]");
        
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                return true;
            }
        }
        
        return false;
    }
    
    public void forward() {
        // Allows caching for a plain forward; forwardNoCache is the same but forbids it.
        setIsNoCache(false);
    }
    
    public void forwardNoCache() {
        setIsNoCache(true);
    }
    
    /**
     * 
     * @return null
     * @throws Exception
     */
    public String forwardTest() throws java.io.IOException, Exception {
        // The mapping table is loaded again from the file named by the "mapping-file" init
        // parameter on every call.
        String strPath = getServletConfig().getInitParameter("mapping-file");
        com.ecommerce.util.MappingTable mappingTable = new com.ecommerce.util.MappingTable(
            new java.io.File(strPath));
        
        com.ecommerce.util.TableEntry tableEntry;
        String strRequestURI = getRequest().getPathInfo();
        
        tableEntry = mappingTable.getEntry(strRequestURI);
        // The entry for the path info gives the next page, which is forwarded to. The method
        // always returns null, so no view name is chosen.
        strPath = tableEntry.getNextPage(strRequestURI, null);
        forward(strPath);
        
        return null;
    }
    
    /**
     * set content type
     */
    public void forwardWithContentType() {
        // Caching stays allowed, and only the content type is set before forwarding.
        setIsNoCache(false);
        
        // The extension is everything after the last dot in the whole URI. For "/a.b/c" this gives
        // "b/c", which matches nothing and sets an empty content type.
        int lastPointer = getRequest(
            ).getRequestURI().lastIndexOf('.');
        
        if (lastPointer > 0) {
            String extension = getRequest().getRequestURI(
                ).substring(lastPointer + 1).trim().toLowerCase();
            
            getResponse().setContentType(getContentType(extension));
        }
    }
    
    /**
     * 获取Content Type
     * @param extension 扩展名
     * @return Content Type
     */
    private String getContentType(String extension) {
        // Plain equality tests checked in order, so the first match wins. The caller must trim and
        // lowercase first, because "PDF" would not match.
        if ("zip".equals(extension)) // zip
            return "application/zip";
        
        // Executables and archives that the chain does not name elsewhere are sent as generic
        // binary data.
        if ("bin".equals(extension) || "class".equals(extension)
                 || "dms".equals(extension) 
                    || "exe".equals(extension) 
                        || "com".equals(extension) 
                            || "lha".equals(extension) 
                                || "lzh".equals(extension) 
                                    || "rar".equals(extension)) {
            
            return "application/octet-stream";
           
        }
        
        if ("ppt".equals(extension)
                || "pot".equals(extension) || "pps".equals(extension)
                    || "ppz".equals(extension))
            return "application/mspowerpoint";
        
        if ("dwg".equals(extension))
            return "application/acad";
        
        if ("ez".equals(extension))
            return "application/andrew-inset";
        
        if ("ccad".equals(extension))
            return "application/clariscad";
        
        if ("drw".equals(extension))
            return "application/drafting";
        
        if ("tsp".equals(extension))
            return "application/dsptype";
        
        if ("dxf".equals(extension))
            return "application/dxf";
        
        if ("unv".equals(extension))
            return "application/i-deas";
        
        if ("hqx".equals(extension))
            return "application/mac-binhex40";
        
        if ("cpt".equals(extension))
            return "application/mac-compactpro";
        
        if ("doc".equals(extension))
            return "application/msword";
        
        if ("oda".equals(extension))
            return "application/oda";
        
        if ("pdf".equals(extension))
            return "application/pdf";
        
        if ("ai".equals(extension)
                || "eps".equals(extension) || "ps".equals(extension))
            return "application/postscript";
        
        if ("prt".equals(extension))
            return "application/pro_eng";
        
        if ("set".equals(extension))
            return "application/set";
        
        if ("stl".equals(extension))
            return "application/SLA";
        
        if ("smi".equals(extension) || "smil".equals(extension))
            return "application/smil";
        
        if ("sol".equals(extension))
            return "application/solids";
        
        if ("step".equals(extension) || "stp".equals(extension))
            return "application/STEP";
        
        if ("vda".equals(extension))
            return "application/vda";
        
        if ("mif".equals(extension))
            return "application/vnd.mif";
        
        if ("xls".equals(extension)
                || "xlc".equals(extension) || "xll".equals(extension)
                    || "xlm".equals(extension) || "xlw".equals(extension))
            return "application/vnd.ms-excel";
        
        if ("bcpio".equals(extension))
            return "application/x-bcpio";
        
        if ("vcd".equals(extension))
            return "application/x-cdlink";
        
        if ("pgn".equals(extension))
            return "application/x-chess-pgn";
        
        if ("cpio".equals(extension))
            return "application/x-cpio";
        
        if ("csh".equals(extension))
            return "application/x-csh";
        
        if ("dcr".equals(extension)
                || "dir".equals(extension) || "dxr".equals(extension))
            return "application/x-director";
        
        if ("dvi".equals(extension))
            return "application/x-dvi";
        
        if ("pre".equals(extension))
            return "application/x-freelance";
        
        if ("spl".equals(extension))
            return "application/x-futuresplash";
        
        if ("gtar".equals(extension))
            return "application/x-gtar";
        
        if ("gz".equals(extension))
            return "application/x-gzip";
        
        if ("hdf".equals(extension))
            return "application/x-hdf";
        
        if ("ipx".equals(extension))
            return "application/x-ipix";
        
        if ("ips".equals(extension))
            return "application/x-ipscript";
        
        if ("js".equals(extension))
            return "application/x-javascript";
        
        if ("skd".equals(extension)
                || "skm".equals(extension) || "skp".equals(extension)
                    || "skt".equals(extension))
            return "application/x-koan";
        
        if ("latex".equals(extension))
            return "application/x-latex";
        
        if ("lsp".equals(extension))
            return "application/x-lisp";
        
        if ("scm".equals(extension))
            return "application/x-lotusscreencam";
        
        if ("cdf".equals(extension) || "nc".equals(extension))
            return "application/x-netcdf";
        
        if ("sh".equals(extension))
            return "application/x-sh";
        
        if ("shar".equals(extension))
            return "application/x-shar";
        
        if ("swf".equals(extension))
            return "application/x-shockwave-flash";
        
        // "flv" gets its own type string rather than the generic binary type used above.
        if ("flv".equals(extension))
            return "flv-application/octet-stream";
        
        if ("sit".equals(extension))
            return "application/x-stuffit";
        
        if ("sv4cpio".equals(extension))
            return "application/x-sv4cpio";
        
        if ("sv4crc".equals(extension))
            return "application/x-sv4crc";
        
        if ("tar".equals(extension))
            return "application/x-tar";
        
        if ("tcl".equals(extension))
            return "application/x-tcl";
        
        if ("tex".equals(extension))
            return "application/x-tex";
        
        if ("texi".equals(extension)
                || "texinfo".equals(extension))
            return "application/x-texinfo";
        
        if ("roff".equals(extension)
                || "t".equals(extension) || "tr".equals(extension))
            return "application/x-troff";
        
        if ("man".equals(extension))
            return "application/x-troff-man";
        
        if ("me".equals(extension))
            return "application/x-troff-me";
        
        if ("ms".equals(extension))
            return "application/x-troff-ms";
        
        if ("ustar".equals(extension))
            return "application/x-ustar";
        
        if ("src".equals(extension))
            return "application/x-wais-source";
        
        if ("au".equals(extension) || "snd".equals(extension))
            return "audio/basic";
        
        if ("mid".equals(extension)
                || "midi".equals(extension) || "kar".equals(extension))
            return "audio/midi";
        
        if ("mp3".equals(extension)
                || "mp2".equals(extension) || "mpga".equals(extension))
            return "audio/mpeg";
        
        if ("tsi".equals(extension))
            return "audio/TSP-audio";
        
        if ("aif".equals(extension)
                || "aifc".equals(extension) || "aiff".equals(extension))
            return "audio/x-aiff";
        
        if ("rm".equals(extension)
                || "ram".equals(extension))
            return "audio/x-pn-realaudio";
        
        if ("rpm".equals(extension))
            return "audio/x-pn-realaudio-plugin";
        
        if ("ra".equals(extension))
            return "audio/x-realaudio";
        
        if ("wav".equals(extension))
            return "audio/x-wav";
        
        // "pdb" and "xyz" both map to this audio type.
        if ("pdb".equals(extension) || "xyz".equals(extension))
            return "audio/x-pdb";
        
        if ("ras".equals(extension))
            return "image/cmu-raster";
        
        if ("gif".equals(extension))
            return "image/gif";
        
        if ("ief".equals(extension))
            return "image/ief";
        
        if ("jpg".equals(extension)
                || "jpeg".equals(extension) || "jpe".equals(extension))
            return "image/jpeg";
        
        if ("png".equals(extension))
            return "image/png";
        
        if ("tif".equals(extension) || "tiff".equals(extension))
            return "image/tiff";
        
        if ("pnm".equals(extension))
            return "image/x-portable-anymap";
        
        if ("pbm".equals(extension))
            return "image/x-portable-bitmap";
        
        if ("pgm".equals(extension))
            return "image/x-portable-graymap";
        
        if ("ppm".equals(extension))
            return "image/x-portable-pixmap";
        
        if ("rgb".equals(extension))
            return "image/x-rgb";
        
        if ("xbm".equals(extension))
            return "image/x-xbitmap";
        
        if ("xpm".equals(extension))
            return "image/x-xpixmap";
        
        if ("xwd".equals(extension))
            return "image/x-xwindowdump";
        
        if ("igs".equals(extension) || "iges".equals(extension))
            return "model/iges";
        
        if ("mesh".equals(extension)
                || "msh".equals(extension) || "silo".equals(extension))
            return "model/mesh";
        
        if ("vrml".equals(extension) || "wrl".equals(extension))
            return "model/vrml";
        
        if ("css".equals(extension))
            return "text/css";
        
        // Only "htm" and "html" are served as HTML; other markup-like extensions fall through to
        // their own entries or to the empty result.
        if ("htm".equals(extension)
                || "html".equals(extension))
            return "text/html";
        
        // Source-code and plain-text extensions all map to text/plain.
        if ("asc".equals(extension)
                || "c".equals(extension) || "cc".equals(extension)
                    || "f".equals(extension) || "f90".equals(extension)
                        || "h".equals(extension) || "hh".equals(extension)
                            || "m".equals(extension) || "txt".equals(extension))
            
            return "text/plain";
        
        if ("rtx".equals(extension))
            return "text/richtext";
        
        if ("rtf".equals(extension))
            return "text/rtf";
        
        if ("sgm".equals(extension)
                || "sgml".equals(extension))
            return "text/sgml";
        
        if ("tsv".equals(extension))
            return "text/tab-separated-values";
        
        if ("xml".equals(extension))
            return "text/xml";
        
        if ("etx".equals(extension))
            return "text/x-setext";
        
        if ("mpe".equals(extension)
                || "mpeg".equals(extension) || "mpg".equals(extension))
            return "video/mpeg";
        
        if ("mov".equals(extension)
                || "qt".equals(extension))
            return "video/quicktime";
        
        if ("viv".equals(extension)
                || "vivo".equals(extension))
            return "video/vnd.vivo";
        
        if ("fli".equals(extension))
            return "video/x-fli";
        
        if ("movie".equals(extension))
            return "video/x-sgi-movie";
        
        if ("avi".equals(extension))
            return "video/x-msvideo";
        
        if ("3gp".equals(extension))
            return "video/3gp";
        
        if ("mp4".equals(extension))
            return "video/mp4";
        
        if ("mpv2".equals(extension))
            return "video/mpeg2";
        
        if ("mime".equals(extension))
            return "www/mime";
        
        if ("ice".equals(extension))
            return "x-conference/x-cooltalk";
        
        // Unknown extensions give an empty string rather than null, and callers set that empty
        // value as the content type.
        return ""; 
    
    }
    
}
