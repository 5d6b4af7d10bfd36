package com.fenvarix.charlespenzon.giftcards;

/**
 * One saved gift card as the details reply lists it (GiftcardMy): its code, value, the buyer who
 * sent it and the buyer's message. The two strings after the buyer's e-mail (the caller passes ""
 * for both) are taken to be the receiver's name and e-mail, the fields that follow the buyer's in
 * the add-card request.
 */
public class GiftcardObj {

	private String voucherCode;
	private String voucherValue;
	private String customerName;
	private String customerEmail;
	private String receiverName;
	private String receiverEmail;
	private String message;

	public GiftcardObj(String voucherCode, String voucherValue, String customerName, String customerEmail,
			String receiverName, String receiverEmail, String message) {
		this.voucherCode = voucherCode;
		this.voucherValue = voucherValue;
		this.customerName = customerName;
		this.customerEmail = customerEmail;
		this.receiverName = receiverName;
		this.receiverEmail = receiverEmail;
		this.message = message;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public String getVoucherValue() {
		return voucherValue;
	}

	/** The card is from the customer who bought it. */
	public String getFromName() {
		return customerName;
	}

	public String getMessage() {
		return message;
	}
}
