package com.obvalin.model.qrcode;

import com.google.gson.annotations.SerializedName;

/**
 * A scanned ID-card QR code.
 */
public class MyPojo {

    @SerializedName("PrintLetterBarcodeData")
    private PrintLetterBarcodeData printLetterBarcodeData;

    /**
     * The card data; null until read from a code.
     */
    public PrintLetterBarcodeData getPrintLetterBarcodeData() {
        return printLetterBarcodeData;
    }

    public static class PrintLetterBarcodeData {

        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
