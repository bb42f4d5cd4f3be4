// Stand-in for the PayPal Android SDK PaymentConfirmation: the proof of a completed payment. The stand-in never pays, so only test code makes one.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentActivity never answers with one. The constructor is package-private: a test in this
 * package may build one (with the "response" a PayPal server would give, e.g. {"id": "PAY-...",
 * "state": "approved"}) and put it in its own RESULT_OK Intent under
 * PaymentActivity.EXTRA_RESULT_CONFIRMATION.
 */
public final class PaymentConfirmation implements Parcelable {

    private final String environment;
    private final PayPalPayment payment;
    private final JSONObject response;

    PaymentConfirmation(String environment, PayPalPayment payment, JSONObject response) {
        this.environment = environment;
        this.payment = payment;
        this.response = response;
    }

    /** {"client": {...}, "response": {...}, "response_type": "payment"}, as the real SDK. */
    public JSONObject toJSONObject() {
        try {
            JSONObject client = new JSONObject();
            client.put("environment", environment);
            client.put("platform", "Android");
            client.put("product_name", "PayPal-Android-SDK");
            JSONObject json = new JSONObject();
            json.put("client", client);
            json.put("response", response);
            json.put("response_type", "payment");
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(environment);
        out.writeParcelable(payment, flags);
        out.writeString(response != null ? response.toString() : null);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            String environment = in.readString();
            PayPalPayment payment = in.readParcelable(PayPalPayment.class.getClassLoader());
            String response = in.readString();
            try {
                return new PaymentConfirmation(environment, payment, response != null ? new JSONObject(response) : null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
