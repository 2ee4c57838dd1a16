package za.co.melsania.genesissystems.control;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class BarcodeUtils {

    /**
     * Any failure returns null instead of throwing, including Errors, because Throwable is caught.
     * Callers must check for null.
     */
    public static Bitmap generateQRCode(String code, int width, int height){

        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.encodeBitmap(code, BarcodeFormat.QR_CODE, width, height);
            return bitmap;
        } catch (Throwable e) {
            Log.e ("QRCODE",e.getMessage());
            return null;
        }

    }

    /**
     * Returns 7 for null or for codes shorter than 12 characters, and 2 for 12 or more. For
     * example, a 13-digit code gives 2.
     */
    public static int getSumniBarcodeSymbology(String barcode){
        int symbology = 7;
        if(barcode!=null){
            try{
                int barcodeLength = barcode.length();

                if(barcodeLength >= 12)
                {
                    symbology = 2;
                }
            }catch (Exception e){
                e.fillInStackTrace();
                symbology = 4;
            }
        }
        return symbology;
    }

    /**
     * Returns number characters starting at startIndex when doc_no is long enough, otherwise the
     * whole doc_no. Null or empty input gives "". For example, ("ABC12345", 4, 3) gives "1234". A
     * negative startIndex throws inside the try, and the whole doc_no is returned.
     */
    public static String stripDocNo(String doc_no,int number,int startIndex){
        String new_doc_no = doc_no != null && !doc_no.isEmpty() ? doc_no : "";
        try{
            if(doc_no != null && !doc_no.isEmpty()){
                int barcodeLength = doc_no.length();
                if(barcodeLength >= (number+startIndex))
                {
                    new_doc_no = doc_no.substring(startIndex,number+startIndex);
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
        return new_doc_no;
    }
}
