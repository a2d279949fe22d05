package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for WeChat's QR code of a subscription account (EditQRCodeInfoPage's
 * "open.weixin.qq.com/qr/code?username=<id>", saved by the business card's QR page): a PNG of the QR code
 * made from the id (zxing), black on white; no id answers 404.
 */
public class WeChatQRHandler extends Handler {

    @Override
    public void handle(Request request) throws Exception {
        String id = request.param("username");
        if (id == null || id.trim().isEmpty()) {
            request.reply(404, "text/plain", "no username".getBytes("UTF-8"));
            return;
        }
        BitMatrix matrix = new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 430, 430);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.reply(200, "image/png", png.toByteArray());
    }
}
