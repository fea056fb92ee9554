/*
 * Decodes numbered byte entries from a SoundPlayer opened on one file into images, returning null
 * when opening, reading or decoding fails.
 */
import javax.microedition.lcdui.Image;

public class ImageLoader {

    public SoundPlayer resources = null;

    
    public ImageLoader(String file) {
        try {
            resources = new SoundPlayer(file);
        } catch (Exception e) {
        }
    }


    public Image loadImage(int filenumber) {
        byte[] data = null;
        Image img = null;

        try {
            data = resources.play(filenumber);
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        } finally {
            // Runs after every attempt, including failures.
            System.gc();
        }
        return img;
    }
}
