/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** A store product: identifier, name and price in cents. */
public final class Product implements Parcelable {

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in.readString(), in.readString(), in.readInt());
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    private final String identifier, name;

    private final int priceInCents;

    private Product(String identifier, String name, int priceInCents) {
        this.identifier = identifier;
        this.name = name;
        this.priceInCents = priceInCents;
    }

    public Product(JSONObject json) throws JSONException {
        this(json.getString("identifier"), json.optString("name"), json.optInt("priceInCents"));
    }

    public String getIdentifier() {
        return identifier;
    }

    /** @return the name */
    public String b() {
        return name;
    }

    /** @return the price in cents */
    public int c() {
        return priceInCents;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        out.writeString(name);
        out.writeInt(priceInCents);
    }
}
