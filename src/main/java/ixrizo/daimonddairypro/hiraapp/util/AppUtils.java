/*
 * Static helpers used across the app: the preferences file name, turning milliseconds into date
 * text, DES decryption of Base64 text and hiding the soft keyboard.
 */
package ixrizo.daimonddairypro.hiraapp.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AppUtils {

    /**
     * The name passed to getSharedPreferences. InvoiceRowAdapter reads the language setting from
     * this file.
     */
    public static String prefsName = "My_Pref";


    /**
     * Formats epoch milliseconds with an Android DateFormat pattern such as "dd-MM-yyyy". The
     * calendar uses the device's default time zone.
     */
    public static String formatMillis (long ms, String formatString) {
        Calendar mCal = Calendar.getInstance(Locale.ENGLISH);
        mCal.setTimeInMillis(ms);
        return DateFormat.format(formatString, mCal).toString();
    }

    /**
     * Takes the UTF-8 bytes of codeAddr as the DES key and decrypts Base64 text. Any exception
     * returns message unchanged, for example a key shorter than eight bytes or input that is not
     * valid Base64. Decrypted bytes become a string in the platform default charset.
     */
    public static String decryptDes(String codeAddr, String message) {
        final String ALGORITHM = "DES";
        String enc = message;

        try {
            // Create a Key
            DESKeySpec desKeySpec = new DESKeySpec(codeAddr.getBytes("UTF-8"));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey key = secretKeyFactory.generateSecret(desKeySpec);


            byte[] algo = Base64.decode(message,Base64.DEFAULT);

            // Decrypt the message
            Cipher decipher = Cipher.getInstance(ALGORITHM);
            decipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decode = decipher.doFinal(algo);

            enc = new String(decode);
        } catch (Exception e) {
            enc = message;
        }
        return enc;
    }

    /**
     * The view must be attached to a window to supply the token the keyboard is hidden from.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
