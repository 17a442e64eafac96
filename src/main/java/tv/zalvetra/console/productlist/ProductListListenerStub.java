/*
 * Receives product list callbacks over Binder IPC. onTransact checks each call's interface token,
 * unpacks the arguments from the Parcel and invokes the matching abstract callback, which
 * subclasses implement. Replies carry only a no-exception marker, and unknown codes fall through
 * to Binder's default handling.
 */
package tv.zalvetra.console.productlist;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Product;

public abstract class ProductListListenerStub extends Binder
        implements ProductListListener {
    /**
     * Must match the token the calling side writes, because enforceInterface rejects parcels with
     * any other token.
     */
    private static final String DESCRIPTOR = "tv.zalvetra.console.internal.IProductListListener";

    /**
     * Transaction codes must agree with the caller's numbering: 1 is the list, 2 the result and 3
     * completion.
     */
    private static final int ON_PRODUCT_LIST_TRANSACTION = 1;
    private static final int ON_RESULT_TRANSACTION = 2;
    private static final int ON_COMPLETION_TRANSACTION = 3;

    public ProductListListenerStub() {
        // Registering this object under the descriptor lets a same-process queryLocalInterface
        // return it directly, without parceling.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ON_PRODUCT_LIST_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                List<Product> products = data.createTypedArrayList(
                        Product.CREATOR);
                this.onProductList(products);
                reply.writeNoException();
                return true;
            }
            case ON_RESULT_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                int responseCode = data.readInt();
                String errorMessage = data.readString();
                Bundle optionalData;
                // A nonzero int means a Bundle follows in the parcel, and zero leaves optionalData
                // null.
                if (0 != data.readInt()) {
                    optionalData = Bundle.CREATOR.createFromParcel(data);
                } else {
                    optionalData = null;
                }
                this.onResult(responseCode, errorMessage, optionalData);
                reply.writeNoException();
                return true;
            }
            case ON_COMPLETION_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                this.onCompletion();
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
