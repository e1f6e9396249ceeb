/*
 * Holds static helpers for building site urls, ordering Chinese text, taking pinyin initials,
 * copying and deleting files, and parsing or formatting dates and numbers. A url goes from
 * getRealUrl to toRealUrl, which sets scheme, host and context path, and then to
 * addLoginInfoToUrl, which uses hasSid to add the session id and role id. Pinyin initials go from
 * getAllInitialStr to getFirstInitialStr and getBeginCharacter, and then to compare,
 * chineseCompareTo and getCharCode, which all read the two shared encoding fields. The date
 * helpers parse through toDate, and the non-throwing number parsers wrap the throwing ones and
 * return 0 on any failure.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringUtils;
import com.business.util.FileOperation;
import com.ecommerce.data.SessionUser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 *  类名：通用工具类
 */
public class Utility {
    /**
     * Both encodings are read by compare, and getCharCode reads the target one. With both set to
     * "GBK" the conversion in compare is a round trip. The byte codes behind every range test in
     * getBeginCharacter come from this encoding, so changing it changes the letters it gives.
     */
    private static String _FromEncode_ = "GBK";
    private static String _ToEncode_ = "GBK";
    private final static Logger logger = Logger.getLogger(Utility.class);

    /**
     * True when the url holds "sid=" with this session id. Presence is a substring search over the
     * whole url, skipping matches that run on into more digits, not a parse of the query string.
     */
    public static boolean hasSid(StringBuffer url, long sid){
        String sidParam = new StringBuffer("sid=").append(sid).toString();
        int sidPos = url.indexOf(sidParam);
        while(sidPos >= 0&&sidPos + sidParam.length() < url.length()&&Character.isDigit(url.charAt(sidPos + sidParam.length()))) sidPos = url.indexOf(sidParam, sidPos + 1);
        return sidPos >= 0;
    }

    /**
     * "sid=" is appended only when the session id is positive and hasSid finds it absent.
     * "newRoleId=" is appended unless that exact text already appears anywhere. Each parameter
     * starts with '?' when the url has no '?' after its first character, else with '&'. With sid
     * 7, role "R1" and "a.jsp" the result is "a.jsp?sid=7&newRoleId=R1"; a null user or url comes
     * back unchanged.
     */
    public static String addLoginInfoToUrl(String url,SessionUser user){
        if(user==null||url==null) return url;
        StringBuffer aUrl = new StringBuffer(url);
        long sid = user.getUserSessionId(false);
        String newRoleId = user.getCurrentRole().getRoleId();
        if(sid > 0){
            if(!hasSid(aUrl, sid)){
                if(aUrl.indexOf("?") <= 0){
                    aUrl.append('?');
                } else{
                    aUrl.append('&');
                }
                aUrl.append("sid=").append(sid);
            }
        }
        if(aUrl.indexOf(new StringBuffer("newRoleId=").append(newRoleId).toString()) < 0){
            if(aUrl.indexOf("?") <= 0){
                aUrl.append('?');
            } else{
                aUrl.append('&');
            }
            aUrl.append("newRoleId=").append(newRoleId);
        }
        return aUrl.toString();
    }

    /**
     * 逐个字符比较两个字符串的字符编码，前面相同时按长度比较。
     */
    public static int chineseCompareTo(String word1,String word2){
        // Each position is compared by the getCharCode value of that single character, so the
        // order comes from the encoding's bytes rather than from char values.
        int len1 = word1.length();
        int len2 = word2.length();
        int n = Math.min(len1, len2);
        for(int i = 0; i < n; i++){
            int ch1 = getCharCode(String.valueOf(word1.charAt(i)));
            int ch2 = getCharCode(String.valueOf(word2.charAt(i)));
            // A negative code marks a two-byte character: its lead byte has the high bit set, and
            // Java bytes are signed. Such a character sorts after any single-byte one, so "a" (97)
            // comes before a character coded -8095.
            if((ch1 < 0) != (ch2 < 0)) return (ch1 < 0)? 1 : -1;
            // Two codes of the same sign are ordered by plain subtraction.
            if(ch1 != ch2) return ch1 - ch2;
        }
        // When one word is a prefix of the other the shorter sorts first, and equal words give 0.
        return len1 - len2;
    }

    /**
     * 按编码转换后的字符编码比较两个字符串，转换失败时按compareTo比较。
     */
    public static int compare(String word1,String word2){
        String converted1;
        String converted2;
        try{
            // Any exception here falls back to String.compareTo, which orders by UTF-16 char
            // values instead of byte codes.
            converted1 = new String(word1.getBytes(_FromEncode_), _ToEncode_);
            converted2 = new String(word2.getBytes(_FromEncode_), _ToEncode_);
        } catch(Exception e){
            return word1.compareTo(word2);
        }
        return chineseCompareTo(converted1, converted2);
    }

    /**
     * 将字符串从一种字符集转换为另一种字符集，字符集不支持时返回null。
     */
    public static String convertCharset(String str,String fromCharset,String toCharset){
        if(str != null){
            try{
                // Returns null when either charset name is unsupported, and a null input stays
                // null. Bytes that are not valid text in toCharset become replacement characters
                // in the result.
                str = new String(str.getBytes(fromCharset), toCharset);
            } catch(UnsupportedEncodingException e){
                str = null;
            }
        }
        return str;
    }

    /**
     * 将日期时间字符串转换成系统配置的默认显示格式。
     */
    public static String convertToDefaultDateFormat(String strDate){
        // Blank input, an unparseable date and any exception from the configured pattern all give
        // "" rather than null.
        if((strDate == null)||(strDate.trim().length() == 0)) return "";
        Date date = toDate(strDate.trim());
        if(date == null) return "";
        try{
            SimpleDateFormat formatter = new SimpleDateFormat(Configuration.get("system.display.dateformat"));
            return formatter.format(date);
        } catch(Exception e){
            return "";
        }
    }

    /**
     * 将文件从原目录复制到新目录下。
     * 类型： Function
     * @param sourceFile 原文件
     * @param targetFile 新文件
     * @return void
     */
    public static void copyFile(File sourceFile,File targetFile)
        throws ECException{
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try{
            in = new BufferedInputStream(new FileInputStream(sourceFile));
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Copies one byte per read, and the buffered streams keep this from becoming one
            // system call per byte. An existing target is truncated and overwritten.
            for(int nextByte = in.read(); nextByte != -1; nextByte = in.read()){
                out.write(nextByte);
            }
            // Closing here flushes the output buffer on success. The finally block closes again,
            // which these streams allow, and it also releases them when a read or write fails.
            in.close();
            out.close();
        } catch(Exception e){
            logger.error("复制文件异常。", e);
            // Every failure, including a missing source file, is logged and wrapped in
            // ECException.
            throw new ECException(e);
        } finally{
            try{
                if(in != null) in.close();
            } catch(Exception e){
            }
            try{
                if(out != null) out.close();
            } catch(Exception e){
            }
        }
    }

    /**
     * 将文件夹从原目录复制到新目录下。
     * 类型： Function
     * @param srcDir 原目录路径
     * @param destDir 新目录路径
     * @return void
     */
    public static void copyDir(File srcDir,File destDir)
        throws ECException{
        try{
            // A missing or non-directory source returns silently without copying anything.
            if(!srcDir.exists()) return;
            if(!srcDir.isDirectory()) return;
            if(!destDir.exists()) destDir.mkdirs();
            File[] subFiles = srcDir.listFiles();
            for(int i = 0; i < subFiles.length; i++){
                File destFile = new File(destDir, subFiles[i].getName());
                // Recurses into subdirectories. An ECException from copyFile or from a nested call
                // is caught below, logged again and wrapped once more.
                if(subFiles[i].isFile()) copyFile(subFiles[i], destFile);
                else copyDir(subFiles[i], destFile);
            }
        } catch(Exception e){
            logger.error("复制目录异常。", e);
            throw new ECException(e);
        }
    }

    /**
     * 删除文件夹。
     * 类型： Function
     * @param dirFile 文件夹文件
     * @return void
     */
    public static void deleteDir(File dirFile){
        if(dirFile == null) return;
        if(!dirFile.exists()) return;
        // Deletion goes depth-first because File.delete removes a directory only when it is empty.
        // Delete results are ignored, so entries can be left behind without any signal, and a
        // plain file passed in is deleted directly.
        if(dirFile.isDirectory()){
            File[] subFiles = dirFile.listFiles();
            for(int i = 0; i < subFiles.length; i++){
                if(subFiles[i].isFile()) subFiles[i].delete();
                else{
                    deleteDir(subFiles[i]);
                    subFiles[i].delete();
                }
            }
        }
        dirFile.delete();
    }

    public static long differenceInDays(Calendar calendar1,Calendar calendar2){
        if(calendar1 == null||calendar2 == null) return 0;
        long ndays = 0;
        final long oneDay = 1000L * 60L * 60L * 24L;
        long ndiff = calendar1.getTime().getTime() - calendar2.getTime().getTime();
        // Rounds the day count away from zero: 25 hours gives 2, exactly 48 hours gives 2, and
        // minus one millisecond gives -1. Null arguments give 0.
        if(ndiff > 0) ndays = (ndiff % oneDay == 0)? ndiff / oneDay : ndiff / oneDay + 1;
        else if(ndiff < 0) ndays = (ndiff % oneDay == 0)? ndiff / oneDay : ndiff / oneDay - 1;
        return ndays;
    }

    public static long differenceInDays(Date date1,Date date2){
        if(date1 == null||date2 == null) return 0;
        long ndays = 0;
        final long oneDay = 1000L * 60L * 60L * 24L;
        long ndiff = date1.getTime() - date2.getTime();
        // Same rounding as the Calendar form, taken on the two instants in milliseconds, so
        // calendar day boundaries and time zones play no part.
        if(ndiff > 0) ndays = (ndiff % oneDay == 0)? ndiff / oneDay : ndiff / oneDay + 1;
        else if(ndiff < 0) ndays = (ndiff % oneDay == 0)? ndiff / oneDay : ndiff / oneDay - 1;
        return ndays;
    }

    public static String formatDate(String strDate,String aFormat){
        // Passes a null locale, so the three-argument form formats with US English.
        return formatDate(strDate, aFormat, null);
    }

    /**
     * 将日期时间字符串按指定的格式转换成字符串。
     * 例如：formatDate("2001-01-01", "yyyy年MM月dd日"); 返回："2001年01月01日"
     * 
     * 类型： Function
     * @param strDate 日期或时间字符串
     * @param aFormat 日期或时间格式
     * @return 格式化后的字符串
     */
    public static String formatDate(String strDate,String aFormat,Locale locale){
        if((strDate == null)||(strDate.trim().length() == 0)) return "";
        if((aFormat == null)||(aFormat.trim().length() == 0)) return "";
        // US English is the default so that month and weekday names in the pattern come out in
        // English.
        if(locale == null) locale = new Locale("en", "US");
        strDate = strDate.trim();
        Date date = toDate(strDate);
        if(date == null) return "";
        try{
            // An invalid pattern throws IllegalArgumentException here, which is caught, so the
            // caller gets "" for blank input, unparseable dates and bad patterns alike.
            SimpleDateFormat formatter = new SimpleDateFormat(aFormat, locale);
            return formatter.format(date);
        } catch(Exception e){
            return "";
        }
    }

    /**
     * 将指定的内容生成文件。
     * 类型： Function
     * @param content 文件内容
     * @param file 文件
     * @return void
     */
    public static void generateFile(String content,File file)
        throws ECException{
        try{
            File pathFile = file.getParentFile();
            // Missing parent directories are created before the file is opened.
            if(!pathFile.exists()) pathFile.mkdirs();
            // The writer uses the platform default charset, println adds a line separator after
            // the content, and an existing file is overwritten.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
            writer.println(content);
            writer.flush();
            writer.close();
        } catch(Exception e){
            logger.error(e);
            throw new ECException(e);
        }
    }

    /**
     * 返回一个随机的Id，位数小于length的，则前面补0。
     */
    public synchronized String generateRandomId(int length){
        Random rand = new Random();
        Long num = null;
        // The random part is below 1000000 in size, so it has at most six digits. Zeros are added
        // in front up to length, and nothing is cut when length is smaller: value 4521 with length
        // 8 gives "00004521".
        long randomValue = Math.abs(rand.nextLong()) % 1000000;
        StringBuffer strId = new StringBuffer(String.valueOf(randomValue));
        int difLen = length - strId.length();
        for(int i = 0; i < difLen; i++)
            strId.insert(0, '0');
        return strId.toString();
    }

    /**
     * 返回汉字的拼音首字母。
     */
    public static String getAllInitialStr(String chineseStr){
        String strChar;
        // Each character is handled on its own. Digits and ASCII letters pass through, and other
        // characters give an initial, themselves or nothing, as getBeginCharacter decides. A null
        // argument returns "*".
        if(chineseStr != null){
            StringBuffer strReturn = new StringBuffer();
            for(int i = 0; i < chineseStr.length(); i++){
                strChar = chineseStr.substring(i, i + 1);
                strReturn.append(getFirstInitialStr(strChar));
            }
            return strReturn.toString();
        }
        return "*";
    }

    // 取得首字母
    public static String getBeginCharacter(String chineseStr){
        String strReturn;
        String begin = chineseStr;
        strReturn = "";
        for(int i = 0; i < begin.length(); i++){
            String current = begin.substring(i, i + 1);
            // All tests go through compare and getCharCode, so the boundaries rely on the GBK
            // order of these characters, which ranks them by pinyin. Characters below "啊" are copied
            // unchanged, and characters above "座" add nothing.
            if(compare(current, "啊") < 0) strReturn += current;
            else if((compare(current, "啊") >= 0)&&(compare(current, "座") <= 0)){
                // The letters are tested from z downward, so each character gets the letter of the
                // highest boundary it reaches; another order would let a lower boundary take
                // characters meant for later letters. No test yields i, u or v.
                if(compare(current, "匝") >= 0) strReturn += "z";
                else if(compare(current, "压") >= 0) strReturn += "y";
                else if(compare(current, "昔") >= 0) strReturn += "x";
                else if(compare(current, "挖") >= 0) strReturn += "w";
                else if(compare(current, "塌") >= 0) strReturn += "t";
                else if(compare(current, "撒") >= 0) strReturn += "s";
                else if(compare(current, "然") >= 0) strReturn += "r";
                else if(compare(current, "期") >= 0) strReturn += "q";
                else if(compare(current, "啪") >= 0) strReturn += "p";
                else if(compare(current, "哦") >= 0) strReturn += "o";
                else if(compare(current, "拿") >= 0) strReturn += "n";
                else if(compare(current, "妈") >= 0) strReturn += "m";
                else if(compare(current, "垃") >= 0) strReturn += "l";
                else if(compare(current, "喀") >= 0) strReturn += "k";
                else if(compare(current, "击") >= 0) strReturn += "j";
                else if(compare(current, "哈") >= 0) strReturn += "h";
                else if(compare(current, "噶") >= 0) strReturn += "g";
                else if(compare(current, "发") >= 0) strReturn += "f";
                else if(compare(current, "蛾") >= 0) strReturn += "e";
                else if(compare(current, "搭") >= 0) strReturn += "d";
                else if(compare(current, "擦") >= 0) strReturn += "c";
                else if(compare(current, "芭") >= 0) strReturn += "b";
                else if(compare(current, "啊") >= 0) strReturn += "a";
            }
        }
        return strReturn;
    }

    public static int getCharCode(String ch){
        int charCode = 0;
        // Null or empty input gives -1, which chineseCompareTo's sign test treats like a two-byte
        // character.
        if(ch == null||ch.length() == 0) return -1;
        byte bcode[];
        try{
            // If the encoding is unsupported, the platform default charset supplies the bytes
            // instead.
            bcode = ch.getBytes(_ToEncode_);
        } catch(UnsupportedEncodingException e){
            bcode = ch.getBytes();
        }
        // Up to three bytes are combined in base 100 using signed byte values. A single ASCII
        // letter keeps its code (97 for "a"), and a character with bytes -80 and -95 gives -80*100
        // - 95 = -8095.
        for(int j = 0; (j < bcode.length)&&(j <= 2); j++)
            charCode = charCode * 100 + (int)bcode[j];
        return charCode;
    }

    /**
     * 将日期字符串转成表当天结束时间的字符串，例如：将"2001-01-01"转换成"2001-01-01 23:59:59.999"
     */
    public static String getDayEnd(String strDate){
        if((strDate == null)||(strDate.trim().length() == 0)) return null;
        strDate = strDate.trim();
        // Nothing checks that the text is a date; the suffix is just appended. The result fits the
        // first pattern toDate tries, and blank input gives null rather than "".
        return strDate += " 23:59:59.999";
    }

    /**
     * 将日期字符串转成表当天开始时间的字符串，例如：将"2001-01-01"转换成"2001-01-01 00:00:00.0"
     */
    public static String getDayStart(String strDate){
        if((strDate == null)||(strDate.trim().length() == 0)) return null;
        strDate = strDate.trim();
        // Appends the start-of-day suffix without validation, giving text that toDate's first
        // pattern reads as midnight.
        return strDate += " 00:00:00.0";
    }

    /**
     * 返回一个字符的拼音首字母，如果为数字或英文字母，则返回原字符
     * 类型： Function
     */
    public static String getFirstInitialStr(String str){
        String initial = null;
        char charArray[] = new char[1];
        charArray[0] = str.charAt(0);
        char ch = str.charAt(0);
        String charStr = new String(charArray);
        // Only the first character of str is read, and an empty str throws. Character.isDigit also
        // accepts non-ASCII Unicode digits, which pass through unchanged like ASCII letters.
        if(Character.isDigit(charArray[0])) initial = String.valueOf(ch);
        else if((ch >= 'a')&&(ch <= 'z')||(ch >= 'A')&&(ch <= 'Z')) initial = String.valueOf(ch);
        else initial = getBeginCharacter(charStr);
        return initial;
    }

    /**
     * 取URL的真实路径(带域名)。
     * 类型： Function
     * @return String
     */
    public static String getRealUrl(String url,SessionUser user,String domain,HttpServletRequest request,String applicationName){
        StringBuffer realUrl = new StringBuffer();
        // A domain without a dot past its first character is dropped, so toRealUrl uses the url's
        // own host or the request's host instead.
        if(domain == null||domain.indexOf('.') <= 0) domain = null;
        realUrl.append(toRealUrl(url, domain, request, applicationName)); // 处理域名
        // Only urls holding "://" past their first character get the session id here, and only
        // when the positive id is not already present as text.
        if(realUrl.length() > 0&&user != null){ // 处理Session
            if(realUrl.indexOf("://") > 0){
                long sid = user.getUserSessionId(false);
                if(sid > 0){
                    if(realUrl.indexOf(new StringBuffer("sid=").append(sid).toString()) < 0){
                        if(realUrl.indexOf("?") > 0) realUrl.append('&');
                        else realUrl.append('?');
                        realUrl.append("sid=").append(sid);
                    }
                }
            }
        }
        // addLoginInfoToUrl then adds the role id, and its hasSid check finds the sid added above,
        // so the session id is not appended twice. An empty url with such a user comes back as
        // "?sid=7&newRoleId=R1" for sid 7 and role R1.
        if(user != null&&user.getUserSessionId(false) > 0) return addLoginInfoToUrl(realUrl.toString(), user);
        else return realUrl.toString();
    }

    public static String getTimeStamp(){
        // The single "S" prints milliseconds without zero padding, so 5 ms gives ".5". The output
        // fits the first pattern toDate tries.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        Date date = new Date();
        return formatter.format(date);
    }

    public static boolean isPictureFileName(String filename){
        // The extension match ignores case, and the list holds eleven image extensions.
        String ext = FileOperation.getFileExtFromStr(filename).toLowerCase();
        if(ext.equals("ico")||ext.equals("gif")||ext.equals("jpg")||ext.equals("jpe")||ext.equals("jpeg")||ext.equals("jfif")||ext.equals("png")||ext.equals("bmp")||ext.equals("dib")||ext.equals("tif")||ext.equals("tiff")) return true;
        else return false;
    }

    /**
     * 将字符串用特定的字符串在左面填充到指定长度，如果原来长度大于指定的长度，则不填充而返回该字符串，如果strPadded超出了指定的长度，则截去后半部分。
     * 
     * 类型： Function
     * @param str 原字符串(被填充补左面的字符)
     * @param length 总长度(被填充到该长度)
     * @param strPadded 填充字符(没有达到指定长度时重复此字符来进行左填充)
     * @return 填充后的字条串
     */
    public static String lpad(String str,int length,String strPadded){
        if(str == null){
            str = "";
        }
        int strSize = str.length();
        // strPadded must be non-null and non-empty, because its length divides the missing width.
        // A null str is treated as "".
        int strPadSize = strPadded.length();
        if(strSize >= length){
            return str;
        }
        // lpad("7", 6, "ab") needs 5 characters: two whole copies plus the first character of a
        // third, giving "ababa7".
        int repeatSize = (length - strSize) / strPadSize;
        int remain = (length - strSize) % strPadSize;
        String headStr = "";
        for(int i = 0; i < repeatSize; i++){
            headStr += strPadded;
        }
        headStr += strPadded.substring(0, remain);
        return headStr + str;
    }

    /**
     * 根据命令行参数-time显示时间值与时间的对应关系，以及当前时间。
     * 类型： Function
     * @return void
     */
    public static void main(String[] args){
        Executable executable = Executable.parseCmdArg(args);
        String strTime;
        // A non-negative -time value is taken as milliseconds. Its moment is printed first unless
        // it is 0, and then the current time and its value are printed.
        long time = executable.getArgLong("-time", -1);
        if(time >= 0){
            if(time > 0)
            System.out.println("  时间值：" + time + "\t的时间为：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss.SSS").format(new java.util.Date(time)));
            time = System.currentTimeMillis();
            System.out.println("当前时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss.SSS").format(new java.util.Date(time)) + "\t时间值：" + time);
            return;
        }
        // When getArgLong gives a negative value, the same argument is read as date text by
        // StringUtils.toDate, and its millisecond value is printed.
        strTime = executable.getArg("-time", null);
        if(strTime != null){
            java.util.Date date = StringUtils.toDate(strTime);
            if(date == null){
                System.out.println("时间格式不正确！");
                return;
            }
            System.out.println("输入时间：" + strTime + "\t时间值：" + date.getTime());
            time = System.currentTimeMillis();
            System.out.println("当前时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss.SSS").format(new java.util.Date(time)) + "\t时间值：" + time);
        }
    }

    /**
     * 在源字符串中，将指定的一个字符串替换为另一个字符串。
     * 类型： Function
     * @param source 原字符串
     * @param oldstr 被替换字符串
     * @param newstr 替换成的新字符串
     * @return 替换后的字符串
     */
    public static String replaceString(String source,String oldstr,String newstr){
        if(source == null||source.length() == 0) return source;
        int startIndex = 0;
        int findIndex = 0;
        int oldLen = oldstr.length();
        StringBuffer result = new StringBuffer();
        // Matches are found left to right without overlap, because the search resumes after each
        // match: replaceString("aaa", "aa", "b") gives "ba". A null or empty source is returned as
        // is.
        while((findIndex = source.indexOf(oldstr, startIndex)) != -1){
            String preStr = source.substring(startIndex, findIndex);
            result.append(preStr + newstr);
            startIndex = findIndex + oldLen;
        }
        result.append(source.substring(startIndex));
        return result.toString();
    }

    /**
     * 将字符串用特定的字符串在右面填充到指定长度，如果原来长度大于指定的长度，则不填充而返回该字符串，如果strPadded超出了指定的长度，则截去后半部分。
     * 
     * 类型： Function
     * @param str 原字符串(被填充补右面的字符)
     * @param length 总长度(被填充到该长度)
     * @param strPadded 填充字符(没有达到指定长度时重复此字符来进行右填充)
     * @return 填充后的字条串
     */
    public static String rpad(String str,int length,String strPadded){
        if(str == null){
            str = "";
        }
        int strSize = str.length();
        int strPadSize = strPadded.length();
        if(strSize >= length){
            return str;
        }
        // rpad("7", 6, "ab") counts the same way, with two whole copies plus "a", and gives
        // "7ababa".
        int repeatSize = (length - strSize) / strPadSize;
        int remain = (length - strSize) % strPadSize;
        String tailStr = "";
        for(int i = 0; i < repeatSize; i++){
            tailStr += strPadded;
        }
        tailStr += strPadded.substring(0, remain);
        return str + tailStr;
    }

    /**
     * 将指定格式的时间字符串转换成java.util.Date类型。
     * 依次尝试"yyyy-MM-dd HH:mm:ss.S"、"yyyy-MM-dd HH:mm:ss"、"EEE MMM dd HH:mm:ss zzz yyyy"、"yyyy-MM-dd"、"MM/dd/yyyy HH:mm:ss"格式，
     * 都不匹配时交由StringUtils.toDate转换。
     * 
     * 类型： Function
     * @param dateStr 待转换的日期时间字符串
     * @return 日期对象java.util.Date
     */
    public static Date toDate(String dateStr){
        if((dateStr == null)||(dateStr.trim().length() == 0)) return null;
        dateStr = dateStr.trim();
        try{
            // SimpleDateFormat.parse(String) ignores text after a successful match, so the longer
            // patterns must come first. If "yyyy-MM-dd" were tried first, "2001-01-01 12:30:00"
            // would parse as midnight. Parsing is lenient, so "2001-13-01" rolls over into January
            // 2002, and "2001-01-01" fails the first three patterns and matches the fourth.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            return formatter.parse(dateStr);
        } catch(Exception e){
        }
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.parse(dateStr);
        } catch(Exception e){
        }
        try{
            // Locale.US lets English weekday, month and zone names be read whatever the default
            // locale is; this is the form Date.toString produces.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            return formatter.parse(dateStr);
        } catch(Exception e){
        }
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            return formatter.parse(dateStr);
        } catch(Exception e){
        }
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            return formatter.parse(dateStr);
        } catch(Exception e){
        }
        // Text that no pattern accepts goes to StringUtils.toDate, and whatever it returns, null
        // included, is the result.
        return StringUtils.toDate(dateStr);
    }

    /**
     * 将字符串表示的双字节数转换为相应的双字节数。（不抛出异常）
     */
    public static double toDouble(String doubleStr){
        try{
            // Null, blank and malformed strings all give 0, so a real 0 cannot be told apart from
            // a failed parse.
            return toDoubleWithException(doubleStr);
        } catch(Exception exp){
            return 0;
        }
    }

    // 转成特定语言区域的Double
    public static double toDouble(String strNumber,Locale locale){
        double result = 0;
        NumberFormat nf = NumberFormat.getInstance();
        if(strNumber == null||strNumber.length() < 1) return result;
        ;
        try{
            strNumber = strNumber.trim();
            if(locale != null) nf = NumberFormat.getInstance(locale);
            // Grouping and decimal marks follow the default locale unless one is given. The parse
            // stops at the first character it cannot read, so "12abc" gives 12, and text blank
            // after trimming throws, is logged and gives 0.
            Number nb = nf.parse(strNumber);
            result = nb.doubleValue();
        } catch(Exception e){
            logger.fatal("转换为双字节数异常。", e);
        }
        return result;
    }

    /**
     * 将字符串表示的双字节数转换为相应的双字节数。（抛出异常）
     */
    public static double toDoubleWithException(String doubleStr)
        throws NumberFormatException{
        doubleStr = doubleStr.trim();
        doubleStr = replaceString(doubleStr, ",", "");
        // Commas are removed before Double.valueOf, so "1,234.5" gives 1234.5 in any locale. A
        // null argument throws NullPointerException rather than NumberFormatException.
        return Double.valueOf(doubleStr).doubleValue();
    }

    /**
     * 将字符串表示的长整型数转换为相应的长整型数。（不抛出异常）
     */
    public static long toLong(String longStr){
        try{
            return toLongWithException(longStr);
        } catch(Exception exp){
            return 0;
        }
    }

    // 转成特定语言区域的Long
    public static long toLong(String strNumber,Locale locale){
        long result = 0;
        NumberFormat nf = NumberFormat.getInstance();
        if(strNumber == null||strNumber.length() < 1) return result;
        ;
        try{
            strNumber = strNumber.trim();
            if(locale != null) nf = NumberFormat.getInstance(locale);
            Number nb = nf.parse(strNumber);
            // longValue drops any fraction: with a US locale "1,234.9" gives 1234.
            result = nb.longValue();
        } catch(Exception e){
            logger.fatal("转换为长整型数异常。", e);
        }
        return result;
    }

    /**
     * 将字符串表示的长整型数转换为相应的长整型数。（抛出异常）
     */
    public static long toLongWithException(String longStr)
        throws NumberFormatException{
        long result = 0;
        String numStr = null;
        if(longStr == null||longStr.length() < 1) throw new NumberFormatException("空字符串");
        numStr = longStr.trim();
        numStr = replaceString(numStr, ",", "");
        // An upper-case "E" after the first character sends the text to DecimalFormat, which reads
        // exponent notation: "1.5E3" gives 1500.
        if(numStr.indexOf("E") > 0){
            Number num;
            DecimalFormat dformat = new DecimalFormat();
            ParsePosition ppos = new ParsePosition(0);
            num = (Number)dformat.parse(numStr, ppos);
            result = num.longValue();
            return result;
        }
        int index = numStr.indexOf(".");
        // Any fraction is cut off, not rounded: "1,234.9" becomes "1234" and gives 1234.
        if(index >= 0) numStr = numStr.substring(0, index);
        result = Long.valueOf(numStr).longValue();
        return result;
    }

    /**
     * True when url lies under the path prefix: it starts with the prefix, and the prefix is empty
     * or ends in "/", or the url ends there or goes on with "/" or "?". So "/shop/a.jsp" and
     * "/shop" lie under "/shop", and "/shop2/a.jsp" does not.
     */
    public static boolean isUnderPath(String url, String prefix) {
        return url.startsWith(prefix) && (prefix.length() == 0 || prefix.endsWith("/")
                || url.length() == prefix.length() || "/?".indexOf(url.charAt(prefix.length())) >= 0);
    }

    /**
     * 将url转换成正在访问的站点的真实url路径
     * 
     * @param url url
     * @param hostDomain 站点的主域名
     * @return String 如果参数url为空，则返回空(""), 否则根据参数返回其正确的url.
     */
    private static String toRealUrl(String url,String hostDomain,HttpServletRequest request,String applicationName){
        if((url == null)||(url.length() <= 0)) return "";
        StringBuffer newUrl = new StringBuffer(url.length() + 20);
        String contextPath = null;
        // Each else pairs with the nearest if. A name starting with '/' is used as is, any other
        // name gets a leading '/', and a null or empty name falls back to the request's context
        // path.
        if((applicationName != null)&&(applicationName.length() > 0)) if(applicationName.charAt(0) == '/') contextPath = applicationName;
        else contextPath = new StringBuffer("/").append(applicationName).toString();
        else contextPath = request.getContextPath();
        String path = null;
        int positionCode = url.indexOf("://");
        if(positionCode > 0){ // http://
            newUrl.append(url.substring(0, positionCode));
            positionCode += 3;
            int hostEnd = url.indexOf('/', positionCode);
            if(hostEnd < 0) hostEnd = url.length();
            String domain = url.substring(positionCode, hostEnd);
            newUrl.append("://"); // 处理url的域名
            // A given hostDomain replaces the url's host. Otherwise, when the url holds "://.",
            // the host text goes to StringUtils.replace to put the server name in place of ".",
            // and the port is added when it is not 80 and the host has none. Any other host is
            // kept.
            if((hostDomain != null)&&(hostDomain.trim().length() > 0)) newUrl.append(hostDomain.trim());
            else if(url.indexOf("://.") > 0){ // 已经以圆点('.')开头,没有主机名
                newUrl.append(StringUtils.replace(domain, ".", request.getServerName()));
                if((request.getServerPort() != 80)&&(domain.indexOf(":") < 0)) newUrl.append(':').append(request.getServerPort());
            } else newUrl.append(url.substring(positionCode, hostEnd));
            // The path keeps everything from the first '/' after the host, query included, and is
            // empty when there is no such '/'.
            path = url.substring(hostEnd);
        } else{
            if((hostDomain == null)||(hostDomain.trim().length() == 0)){
                // Relative urls take the request's scheme and host, with the port added only when
                // it is not 80. When hostDomain is given, it is used instead of the request's
                // host, with no port.
                newUrl.append(request.getScheme()).append("://").append(request.getServerName());
                if(request.getServerPort() != 80) newUrl.append(':').append(request.getServerPort());
            } else newUrl.append(request.getScheme()).append("://").append(hostDomain.trim());
            // Relative urls go under contextPath: with "/shop", both "a.jsp" and "/a.jsp" become
            // "/shop/a.jsp". An empty context path is a prefix of every url, so the url is then
            // kept unchanged.
            if(isUnderPath(url, contextPath)) path = url;
            else if(url.charAt(0) != '/') path = new StringBuffer(contextPath).append("/").append(url).toString(); // 处理文件形式(文件名称开头不是"/")
            else path = new StringBuffer(contextPath).append(url).toString();
        }
        newUrl.append(path);
        return newUrl.toString();
    }

    /**
     * 将指定的日期串转换成日期时间型的值。
     * 
     * 类型： Function
     * @param strDate 待转换的日期字符串。
     * @return 返回日期时间型值。
     */
    public static Timestamp toTimestamp(String strDate){
        try{
            // When toDate yields null, the getTime call throws, and the catch logs it and returns
            // null, the same result as a null argument.
            return (strDate == null)? null : new Timestamp(toDate(strDate).getTime());
        } catch(Exception e){
            logger.fatal("转换为时间值异常。", e);
            return null;
        }
    }
}
