package com.lanrefen.commons.util;

import com.lanrefen.commons.domain.PicWord;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import sun.awt.image.ImageFormatException;

public class ImageUtils {



    /**
     * 图片按列合并
     * @param picPath   图片路径集合
     * @param destPath 合成图保存路径
     * @param col 几列
     * @return
     * @throws IOException
     */
    public static File picMerge(List<String> picPath,String destPath,int col) throws IOException {
        int width = 0;
        int height = 0;
        // Ceiling division: 5 images in 2 columns gives 3 rows. A col of 0 throws
        // ArithmeticException.
        int rowNum = picPath.size() % col==0?picPath.size() / col:picPath.size() / col + 1;
        List<BufferedImage> imageList= new ArrayList<BufferedImage>(picPath.size());
        for(int i = 0; i < picPath.size(); i++) {
            File file = new File(picPath.get(i));
            BufferedImage image = ImageIO.read(file);//使用缓冲区
            // Keeps the smallest width of all images as the cell size; widths 800 then 600 give 600.
            width = image.getWidth() > width && width != 0 ? width : image.getWidth();//取最小宽度
            height = image.getHeight() > height && height != 0 ? height : image.getHeight();//取最小高度
            imageList.add(image);
        }
        // The canvas is cols by rows cells. For example, 5 images of 600x400 in 2 columns give
        // 1200x1200, and the unused cell in the last row stays black.
        BufferedImage imageResult = new BufferedImage(width* col, height*rowNum,
                BufferedImage.TYPE_INT_RGB);//按规定横列、竖行生成画布
        int listCount = 0;
        for(int i=0;i<rowNum;i++){
            // listCount is not reset per row, so images fill left to right, one row after another,
            // and stop when the list runs out.
            for(int j = 0;j<col&&listCount<imageList.size(); listCount++, j++){
                // Each image is read only now, at the final cell size.
                imageResult.setRGB(width*j,height*i, width, height, imageList.get(listCount).getRGB(0, 0, width, height, null, 0, width), 0, width);
            }
        }
        File outFile = new File(destPath);
        // The output format comes from the destination extension: "out.png" gives "png". With no
        // dot, lastIndexOf returns -1 and the whole name is used.
        String endName = outFile.getName().substring(outFile.getName().lastIndexOf(".")+1);//获取文件后缀名
        ImageIO.write(imageResult, endName, outFile);
        return outFile;
    }

    /**
     * 图片合并
     * @param pic
     * @param col
     * @return
     * @throws IOException
     */
    public static byte[] picMerge(List<byte[]> pic,int col) throws IOException {
        int width = 0;
        int height = 0;
        // Same layout rules as the file version, but the result is always encoded as JPEG bytes.
        int rowNum = pic.size()%col==0?pic.size()/col:pic.size()/col+1;
        List<BufferedImage> imageList= new ArrayList<BufferedImage>(pic.size());
        for(byte[] img:pic) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(img));//通过流获取图片
            width = image.getWidth() > width && width != 0 ? width : image.getWidth();//取最小宽度
            height = image.getHeight() > height && height != 0 ? height : image.getHeight();//取最小高度
            imageList.add(image);
        }
        BufferedImage imageResult = new BufferedImage(width* col, height*rowNum,
                BufferedImage.TYPE_INT_RGB);//按规定横列、竖行生成画布
        int listCount = 0;
        for(int i=0;i<rowNum;i++){
            for(int j = 0;j<col&&listCount<imageList.size(); listCount++, j++){
                // Each image is read only now, at the final cell size.
                imageResult.setRGB(width*j,height*i, width, height, imageList.get(listCount).getRGB(0, 0, width, height, null, 0, width), 0, width);
            }
        }

        //图像合成
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            ImageIO.write(imageResult, "jpg", os);//把BufferedImage写出的输出流
            return  os.toByteArray();//返回byte
        }finally {
            CloseUtils.close(os);
        }
    }

    /**
     * 图片拼接
     * @param picPath   图片路径集合
     * @param destPath 合成图保存路径
     * @param isX true X轴合并，flase Y轴合并
     * @return
     * @throws IOException
     */
    public static File picMergeXY(List<String> picPath,String destPath,boolean isX) throws IOException {
        int width = 0;
        int height = 0;
        // A single row when isX is true, otherwise a single column; the other dimension stays 1
        // cell.
        int wSize = 1;//列
        int hSize = 1;//行
        if(isX){
            wSize = picPath.size();
        }else {
            hSize = picPath.size();
        }
        List<BufferedImage> imageList= new ArrayList<BufferedImage>(picPath.size());
        for(int i = 0; i < picPath.size(); i++) {
            File file = new File(picPath.get(i));
            BufferedImage image = ImageIO.read(file);
            width = image.getWidth() > width && width != 0 ? width : image.getWidth();//取最小宽度
            height = image.getHeight() > height && height != 0 ? height : image.getHeight();//取最小高度
            imageList.add(image);
        }
        BufferedImage imageResult = new BufferedImage(width*wSize, height*hSize,
                BufferedImage.TYPE_INT_RGB);
        for(int i = 0; i < imageList.size(); i++) {
            // Each image is read only now, at the final cell size.
            int[] imageArray = imageList.get(i).getRGB(0, 0, width, height, null, 0, width);
            if(isX){
                imageResult.setRGB(width*i, 0, width, height, imageArray, 0, width);// 设置第i列的RGB
            }else{
                imageResult.setRGB(0, height*i, width, height, imageArray, 0, width);// 设置第i行的RGB
            }
        }
        File outFile = new File(destPath);
        String endName = outFile.getName().substring(outFile.getName().lastIndexOf(".")+1);//获取文件后缀名
        ImageIO.write(imageResult, endName, outFile);
        return outFile;
    }

    /**
     * 图片裁剪
     * @param sourcePath
     * @param destPath
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     * @throws IOException
     */
    public static File cutting(String sourcePath,String destPath,int x,int y,int width,int height) throws IOException {
        ImageOutputStream out = null;
        FileOutputStream fos = null;
        InputStream is = null;
        ImageInputStream iis =null;
        File file = new File(sourcePath);
        try{
            String endName = file.getName();
            endName = endName.substring(endName.lastIndexOf(".")+1);
            // The reader is chosen by the source extension; readers.next() throws
            // NoSuchElementException when no reader handles it.
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(endName);
            ImageReader reader = readers.next();
            //获取图片流
            is = new FileInputStream(file);
            iis = ImageIO.createImageInputStream(is);
            // Forward-only input is enough because only image index 0 is read.
            reader.setInput(iis, true);
            ImageReadParam param = reader.getDefaultReadParam();
            Rectangle rect = new Rectangle(x, y, width, height);
            // Only the given rectangle is decoded; a region lying outside the image makes the read
            // fail.
            param.setSourceRegion(rect);
            BufferedImage bi = reader.read(0, param);
            //保存新图片
            File newFile = new File(destPath);
            fos = new FileOutputStream(newFile);
            out = ImageIO.createImageOutputStream(fos);
            ImageIO.write(bi, endName, out);
            file=newFile;
        }finally{
            // All four streams are closed whether or not they were opened, so close must accept
            // null. Closing the image output stream leaves the file stream open, so it is closed
            // after it.
            CloseUtils.close(iis);
            CloseUtils.close(is);
            CloseUtils.close(out);
            CloseUtils.close(fos);
        }
        // Returns the new file on success; failures leave through the exception instead.
        return file;

    }


    /**
     * 图片缩略
     * @param sourcePath
     * @param destPath
     * @param width
     * @param height
     * @param isSameCompress 是否等比缩放
     * @return
     * @throws IOException
     * @throws ImageFormatException
     */
    public static File resize(String sourcePath,String destPath,int width,int height,boolean isSameCompress) throws IOException, ImageFormatException{
        File file = new File(sourcePath);
        Image img = ImageIO.read(file);
        int sourceWidth = img.getWidth(null);
        int sourceHeight= img.getHeight(null);
        //等比缩放
        int w=width,h=height;
        if(isSameCompress){
            // Cross-multiplying compares aspect ratios without division and in long, so the
            // product cannot overflow int. For example, 1600x1200 into 400x400: 640000 > 480000,
            // so w=400 and h=1200*400/1600=300.
            if((long) sourceWidth*height>(long) width*sourceHeight){
                h=sourceHeight*width/sourceWidth;
            }else{
                w=sourceWidth*height/sourceHeight;
            }
        }

       // Without proportional scaling, the exact width and height are used and the image may be
       // stretched.
       return drawImage(w,h,img,destPath);
    }

    /**
     * 图片添加字体并保存
     * @param sourcePath
     * @param targetPath
     * @param picWord
     * @throws IOException
     */
    public static void picWriteWord(String sourcePath,String targetPath,PicWord picWord) throws IOException {
        BufferedImage img = ImageIO.read(new File(sourcePath));
        drawWord(img,picWord);
        // Always written as JPEG, whatever extension targetPath has.
        ImageIO.write(img, "jpg", new File(targetPath));
    }

    /**
     * 图片添加字体并保存
     * @param sourcePath
     * @param targetPath
     * @param picWords
     * @throws IOException
     */
    public static void picWriteWords(String sourcePath,String targetPath,List<PicWord> picWords) throws IOException {
        BufferedImage img = ImageIO.read(new File(sourcePath));
        // Words are drawn in list order, so later entries paint over earlier ones.
        for(PicWord picWord:picWords){
            drawWord(img,picWord);
        }

        ImageIO.write(img, "jpg", new File(targetPath));
    }

    /**
     * 添加字体
     * @param img
     * @param picWord
     * @throws IOException
     */
    private static void drawWord(BufferedImage img,PicWord picWord) throws IOException {
        // A fresh Graphics2D per word, disposed in finally, so colour and font never carry over to
        // the next word.
        Graphics2D graphics2D = img.createGraphics();
        try {
            //设置颜色
            graphics2D.setColor(picWord.getWordColor());
            graphics2D.setFont(picWord.getFont());
            // Null or empty content draws nothing.
            if(org.apache.commons.lang3.StringUtils.isNotEmpty(picWord.getContent())){//有字体时
                //写入文字
                graphics2D.drawString(picWord.getContent(),picWord.getX(),picWord.getY());
            }
        } finally {
            graphics2D.dispose();
        }

    }

    /**
     * 画图
     * @return
     * @throws ImageFormatException
     * @throws IOException
     */
    private static File drawImage(int width,int height ,Image img,String destPath) throws ImageFormatException, IOException{
        @SuppressWarnings("restriction")
        BufferedImage image = new BufferedImage(width,height,
                BufferedImage.TYPE_INT_RGB);
        // Scales the whole source into the target size.
        image.getGraphics().drawImage(img, 0, 0, width,height,null);
        File destFile = new File(destPath);
        FileOutputStream out =null;
        try {
            out = new FileOutputStream(destFile);
            // JPEG编码
            @SuppressWarnings("restriction")
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            encoder.encode(image);
            // The stream is closed again in finally; a second close of a FileOutputStream has no
            // effect.
            out.close();
        }finally{
            CloseUtils.close(out);
        }
        return destFile;
    }


}
