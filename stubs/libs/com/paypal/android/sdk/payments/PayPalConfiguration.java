// Stand-in for the PayPal Android SDK PayPalConfiguration: the merchant settings handed to PayPalService.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable {

    public static final String ENVIRONMENT_LIVE = "live";

    private String environment = ENVIRONMENT_LIVE;
    private String clientId;
    private boolean acceptCreditCards = true;
    private String merchantName;

    public PayPalConfiguration() {
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        this.acceptCreditCards = acceptCreditCards;
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    @Override
    public String toString() {
        return "PayPalConfiguration{environment=" + environment + ", clientId=" + clientId
                + ", acceptCreditCards=" + acceptCreditCards + ", merchantName=" + merchantName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(environment);
        out.writeString(clientId);
        out.writeInt(acceptCreditCards ? 1 : 0);
        out.writeString(merchantName);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            return new PayPalConfiguration().environment(in.readString()).clientId(in.readString())
                    .acceptCreditCards(in.readInt() != 0).merchantName(in.readString());
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
