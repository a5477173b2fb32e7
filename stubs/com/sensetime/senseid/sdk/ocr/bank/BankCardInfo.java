/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.bank;

import android.graphics.Bitmap;

/** One scanned bank card. */
public class BankCardInfo {
    public String cardNumber;
    public String bankName;
    public String bankId;
    public String cardName;
    public String cardType;
    public Bitmap cardImage;

    public String getCardNumber() { return cardNumber; }
    public String getBankName() { return bankName; }
    public String getBankId() { return bankId; }
    public String getCardName() { return cardName; }
    public String getCardType() { return cardType; }
    public Bitmap getCardImage() { return cardImage; }
}
