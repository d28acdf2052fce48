/*
 * Loads numbered puzzle images, and plain text or bitmaps, from either the APK's assets or an
 * installed Play asset pack. The image methods format the number to at least three ASCII digits
 * and build a file name from the folder and pack name. They then read the raw bytes, decrypt them
 * with AES using AesKeyHolder.key when the file is a .dat, and decode a Bitmap. Each public loader
 * catches its own failures, logs them and returns null, or an empty string for text, instead of
 * throwing. The lazily created single instance carries no state of its own.
 */
package app.puzzle.assets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.common.text.util.PreferenceKeyBuilder;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import support.io.file.path.PathUtils;

/**
 * Asset loader supporting AES-encrypted DAT assets
 * Handles APK asset folders and package asset folders
 */
public class AssetImageLoader {
    private static AssetImageLoader instance;

    private AssetImageLoader() {
    }

    /**
     * Created on the first call; since the loader has no fields, every call works only from its
     * arguments.
     */
    public static AssetImageLoader getInstance() {
        if (instance == null) {
            instance = new AssetImageLoader();
        }
        return instance;
    }

    /**
     * Converts unicode number to English number
     */
    public static String convertArabicDigits(String digits) {
        // Two ten-entry tables, U+0660..U+0669 and U+06F0..U+06F9, whose list index is the digit
        // value used to pick the ASCII digit from enDigits.
        List<Character> localeDigits = new ArrayList<Character>();
        localeDigits.add('\u0660');
        localeDigits.add('\u0661');
        localeDigits.add('\u0662');
        localeDigits.add('\u0663');
        localeDigits.add('\u0664');
        localeDigits.add('\u0665');
        localeDigits.add('\u0666');
        localeDigits.add('\u0667');
        localeDigits.add('\u0668');
        localeDigits.add('\u0669');

        List<Character> localeDigits1 = new ArrayList<Character>();
        localeDigits1.add('\u06F0');
        localeDigits1.add('\u06F1');
        localeDigits1.add('\u06F2');
        localeDigits1.add('\u06F3');
        localeDigits1.add('\u06F4');
        localeDigits1.add('\u06F5');
        localeDigits1.add('\u06F6');
        localeDigits1.add('\u06F7');
        localeDigits1.add('\u06F8');
        localeDigits1.add('\u06F9');

        char[] enDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        StringBuilder convertedDigits = new StringBuilder();

        // Each character found in either table is replaced by its ASCII digit and any other
        // character passes through, so U+06F0 U+06F0 U+06F7 becomes "007" and "a1" stays "a1".
        for (int i = 0; i < digits.length(); i++) {
            convertedDigits.append(localeDigits.contains(digits.charAt(i)) ? enDigits[localeDigits.indexOf(digits.charAt(i))] : (localeDigits1.contains(digits.charAt(i)) ? enDigits[localeDigits1.indexOf(digits.charAt(i))] : digits.charAt(i)));
        }
        return convertedDigits.toString();
    }

    /**
     * Load bitmap from an asset pack folder, decrypt if encrypted
     */
    public Bitmap loadAssetPackBitmap(Context context, int imageNo, String folderPath,
                                      boolean isEncrypted, String packFolderName) {        
        // The pattern pads to at least three integer digits: 7 gives "007", 42 gives "042", 1234
        // gives "1234". DecimalFormat uses the default locale's digit symbols, so the result goes
        // through convertArabicDigits to keep file names in ASCII.
        String formatStyle = "#000.###";
        DecimalFormat myFormatter = new DecimalFormat(formatStyle);
        String imageNoStr = AssetImageLoader.convertArabicDigits(myFormatter.format(imageNo));
        
        // Pack-relative path: folderPath "images", pack "animals" and image 7 give
        // "images/animals-007", then ".dat" when encrypted or ".jpg" otherwise.
        String assetPath = PreferenceKeyBuilder.newBuilder(folderPath + "/" + packFolderName + "-" + imageNoStr)
                .append(isEncrypted ? ".dat" : ".jpg").toString();

        Bitmap finalImage = null;
        try {
            byte[] assetBytes = readAssetPackFile(context, assetPath, packFolderName);

            if (isEncrypted) {
                // The key must be 16, 24 or 32 bytes for AES or init throws; "AES" alone leaves
                // mode and padding to the provider default.
                SecretKeySpec keySpec = new SecretKeySpec(AesKeyHolder.key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] decryptedBytes = cipher.doFinal(assetBytes);
                finalImage = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length);
            } else {
                finalImage = BitmapFactory.decodeByteArray(assetBytes, 0, assetBytes.length);
            }
        }
        catch (Exception ex) {
            Log.e("Puzzle", ex.getMessage());
        }

        // Read, decryption or decode failures all leave finalImage null; decodeByteArray itself
        // also returns null for bytes that are not an image.
        return finalImage;
    }

    /**
     * Load bitmap from APK assets packages/ folder, decrypt if encrypted
     */
    public Bitmap loadPackageBitmap(Context context, int imageNo, String folderPath,
                                    boolean isEncrypted, String packageFolderName) {        
        String formatStyle = "#000.###";
        DecimalFormat myFormatter = new DecimalFormat(formatStyle);
        String imageNoStr = AssetImageLoader.convertArabicDigits(myFormatter.format(imageNo));

        // The APK layout nests the same file name under "packages/<name>/": "animals", "images"
        // and 7 give "packages/animals/images/animals-007" plus the extension.
        String assetPath = PreferenceKeyBuilder.newBuilder("packages/" + packageFolderName + "/" + folderPath + "/" + packageFolderName + "-" + imageNoStr)
                .append(isEncrypted ? ".dat" : ".jpg").toString();

        Bitmap finalImage = null;
        try{
            byte[] assetBytes = readAssetBytes(context, assetPath);

            if (isEncrypted) {
                SecretKeySpec keySpec = new SecretKeySpec(AesKeyHolder.key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] decryptedBytes = cipher.doFinal(assetBytes);
                finalImage = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length);
            } else {
                finalImage = BitmapFactory.decodeByteArray(assetBytes, 0, assetBytes.length);
            }
        }
        catch (Exception ex) {
            Log.e("Puzzle", ex.getMessage());
        }

        return finalImage;
    }

    /**
     * Helper to read raw bytes from APK asset
     */
    private byte[] readAssetBytes(Context context, String assetPath) {
        byte[] buffer = null;
        try {
            // Assets are opened through a context created for this app's own package name.
            Context pContext = context.createPackageContext(context.getPackageName(), 0);
            InputStream is = pContext.getAssets().open(assetPath);
            // The buffer is sized from available() and filled with one read call.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();

        } catch (IOException ex) {
           Log.d("Puzzle", ex.getMessage());
        } catch (PackageManager.NameNotFoundException ex) {
           Log.d("Puzzle",ex.getMessage());
        }
        // After either caught failure buffer is still null here, so callers receive null.
        return buffer;
    }

    /**
     * Helper to read raw bytes from an APK asset-pack
     */
    private byte[] readAssetPackFile(Context context, String assetPath, String pFolderName) {
        byte[] buffer = null;
        try {
            Context pContext = context.createPackageContext(context.getPackageName(), 0);
            AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(pContext);
            // The pack must be known to AssetPackManager; when getPackLocation gives null, nothing
            // is read and null is returned.
            if (assetPackManager.getPackLocation(pFolderName) == null)
                return null;
            AssetPackLocation assetPackLocation = assetPackManager.getPackLocation(pFolderName);
            String completePath;
            // The relative asset path is resolved under the pack's assetsPath directory on disk.
            if (assetPackLocation == null)
                completePath = null;
            else
                completePath = PathUtils.join(assetPackLocation.assetsPath(), assetPath);
            FileInputStream stream = new FileInputStream(completePath);
            int size = stream.available();
            buffer = new byte[size];
            stream.read(buffer);
            stream.close();
        } catch (IOException ex) {
            Log.d("Puzzle", ex.getMessage());
        } catch (PackageManager.NameNotFoundException ex) {
            Log.d("Puzzle", ex.getMessage());
        }
        return buffer;
    }
    
    /**
     * Load non-encrypted text assets from APK
     */
    public String readAssetText(Context context, String assetPath) {
        // Bytes are decoded as UTF-8; if reading or decoding fails, this initial empty string is
        // returned.
        String result = "";
        try {
            byte[] buffer = readAssetBytes(context, assetPath);
            result = new String(buffer, Charset.forName("utf-8"));
        } catch (Exception ex) {
            Log.e("Puzzle", ex.getMessage());
        }
        return result;
        
    }
    
    /**
     * Load bitmap from APK assets, non-encrypted
     */
    public Bitmap loadBitmap(Context context, String assetPath) {

        // Takes a full path under the APK assets, with no decryption; any failure returns null.
        Bitmap finalImage = null;
        try {
            byte[] assetBytes = readAssetBytes(context, assetPath);
            finalImage = BitmapFactory.decodeByteArray(assetBytes, 0, assetBytes.length);
        }  catch (Exception ex) {
            Log.e("Puzzle", ex.getMessage());
        }

        return finalImage;
    }

}
