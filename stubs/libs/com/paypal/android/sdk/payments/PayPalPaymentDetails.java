// Stand-in for the PayPal Android SDK PayPalPaymentDetails: shipping, subtotal and tax of a payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPaymentDetails implements Parcelable {

    private final BigDecimal shipping;
    private final BigDecimal subtotal;
    private final BigDecimal tax;

    public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
        this.shipping = shipping;
        this.subtotal = subtotal;
        this.tax = tax;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(shipping != null ? shipping.toPlainString() : null);
        out.writeString(subtotal != null ? subtotal.toPlainString() : null);
        out.writeString(tax != null ? tax.toPlainString() : null);
    }

    private static BigDecimal read(Parcel in) {
        String s = in.readString();
        return s != null ? new BigDecimal(s) : null;
    }

    public static final Creator<PayPalPaymentDetails> CREATOR = new Creator<PayPalPaymentDetails>() {
        @Override
        public PayPalPaymentDetails createFromParcel(Parcel in) {
            return new PayPalPaymentDetails(read(in), read(in), read(in));
        }

        @Override
        public PayPalPaymentDetails[] newArray(int size) {
            return new PayPalPaymentDetails[size];
        }
    };
}
