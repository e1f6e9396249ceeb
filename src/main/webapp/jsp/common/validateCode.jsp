<%@ page contentType="image/png" trimDirectiveWhitespaces="true"
	import="java.awt.*,java.awt.image.BufferedImage,java.security.SecureRandom,javax.imageio.ImageIO" %><%
	// 验证码图片：四位数字放入 Session 的 validateCode，供验证码登录核对
	SecureRandom random = new SecureRandom();
	String code = String.valueOf(1000 + random.nextInt(9000));
	session.setAttribute("validateCode", code);
	BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
	Graphics2D g = image.createGraphics();
	g.setColor(Color.WHITE);
	g.fillRect(0, 0, 60, 20);
	for (int i = 0; i < 20; i++) {
		g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
		g.drawLine(random.nextInt(60), random.nextInt(20), random.nextInt(60), random.nextInt(20));
	}
	g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
	for (int i = 0; i < code.length(); i++) {
		g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
		g.drawString(code.substring(i, i + 1), 6 + 13 * i, 16);
	}
	g.dispose();
	response.setHeader("Cache-Control", "no-cache");
	ImageIO.write(image, "png", response.getOutputStream());
%>
