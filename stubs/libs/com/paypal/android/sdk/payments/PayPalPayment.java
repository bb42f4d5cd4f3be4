// Stand-in for the PayPal Android SDK PayPalPayment: the amount, currency, description, intent, items and details of a payment to ask for.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;
    private final String paymentIntent;
    private PayPalItem[] items;
    private PayPalPaymentDetails paymentDetails;

    /**
     * Values are stored without any check in this stub, whereas the real SDK validates a payment's
     * amount, currency and intent through isProcessable().
     */
    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(amount != null ? amount.toPlainString() : null);
        out.writeString(currencyCode);
        out.writeString(shortDescription);
        out.writeString(paymentIntent);
        out.writeTypedArray(items, flags);
        out.writeParcelable(paymentDetails, flags);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            String amount = in.readString();
            PayPalPayment payment = new PayPalPayment(amount != null ? new BigDecimal(amount) : null,
                    in.readString(), in.readString(), in.readString());
            payment.items = in.createTypedArray(PayPalItem.CREATOR);
            payment.paymentDetails = in.readParcelable(PayPalPaymentDetails.class.getClassLoader());
            return payment;
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
