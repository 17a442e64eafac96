/*
 * Handles the outcome of a purchase request for one product. Failure and cancellation both
 * re-enable the continue button and show a toast with the reason. A successful response is checked
 * in one of two ways. An encrypted receipt is decrypted and matched by its uuid against the
 * widget's pending purchases. A plain one is parsed as a product and must carry the requested
 * product's identifier. Only a purchase that passes its check reaches the widget's listener.
 */
package raft.jumpy.android.market_lite.widget;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import tv.zalvetra.console.api.Product;

final class PurchaseListener implements tv.zalvetra.console.api.ResponseListener {

    final UpgradeOuyaWidget widget;
    final Product product;

    PurchaseListener(UpgradeOuyaWidget widget, Product product) {
        this.widget = widget;
        this.product = product;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        this.widget.continueButton.setEnabled(true);
        Log.w("SkyMaze3D", "purchase failed " + errorCode + ": " + errorMessage);
        Toast.makeText(this.widget.getContext(), "Purchase failed\n" + errorCode + ": " + errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompletion() {
        this.widget.continueButton.setEnabled(true);
        Log.i("SkyMaze3D", "purchase canceled");
        Toast.makeText(this.widget.getContext(), "Purchase canceled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        String response = (String) result;
        try {
            new tv.zalvetra.console.api.d();
            JSONObject json = new JSONObject(response);
            Product product;
            // The presence of both key and iv decides which of the two receipt formats is parsed.
            if (json.has("key") && json.has("iv")) {
                // The receipt is encrypted: an RSA-wrapped AES key decrypts the blob
                PublicKey publicKey = this.widget.getPublicKey();
                // The blob field is required here as well, before any decoding starts.
                if (!json.has("key") || !json.has("iv") || !json.has("blob")) {
                    throw new RuntimeException("Invalid response from server");
                }
                byte[] encryptedKey = Base64.decode(json.getString("key"), Base64.DEFAULT);
                // The key field is unwrapped with the widget's public key, using RSA with PKCS1
                // padding from the BC provider. The resulting bytes become the AES key.
                Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
                rsaCipher.init(Cipher.DECRYPT_MODE, publicKey);
                byte[] keyBytes = rsaCipher.doFinal(encryptedKey);
                SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
                byte[] ivBytes = Base64.decode(json.getString("iv"), Base64.DEFAULT);
                IvParameterSpec iv = new IvParameterSpec(ivBytes);
                byte[] blob = Base64.decode(json.getString("blob"), Base64.DEFAULT);
                // The blob is decrypted with AES in CBC mode using the decoded iv. Wrong key bytes
                // or padding make doFinal throw, which ends in the catch below.
                Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aesCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                byte[] decrypted = aesCipher.doFinal(blob);
                JSONObject receipt = new JSONObject(new String(decrypted, "UTF-8"));
                String uuid = receipt.has("uuid") ? receipt.getString("uuid") : null;
                // The entry is removed while the map's lock is held, so one uuid can be matched
                // only once, even if two receipts are handled on different threads.
                synchronized (this.widget.pendingPurchases) {
                    product = (Product) this.widget.pendingPurchases.remove(uuid);
                }
                // A receipt without a uuid, or with a uuid that has no pending entry, is reported
                // through onFailure with code 3004. That also re-enables the continue button.
                if (product == null) {
                    Bundle bundle = Bundle.EMPTY;
                    onFailure(3004, "No purchase outstanding for the given purchase request");
                    return;
                }
            } else {
                // The receipt is a simple JSON blob
                product = new Product(new JSONObject(response));
                // The identifier is compared with the product this listener was created for. A
                // mismatch is reported as failure code 3004.
                if (!(this.product.getIdentifier().equals(product.getIdentifier()))) {
                    Bundle bundle = Bundle.EMPTY;
                    onFailure(3004, "Purchased product is not the same as purchase request product");
                    return;
                }
            }

            Log.d("SkyMaze3D", "purchase completed: " + product.b());
            Toast.makeText(this.widget.getContext(), "Purchase completed, thank you :)", Toast.LENGTH_SHORT).show();

            // The listener is optional. The continue button is re-enabled either way.
            if (null != this.widget.listener) {
                this.widget.listener.onPurchaseCompleted();
            }
            this.widget.continueButton.setEnabled(true);
        } catch (Exception e) {
            // Any exception from JSON parsing, Base64 decoding or decryption ends here and is
            // logged and shown as a toast.
            Log.w("SkyMaze3D", "purchase failed", e);
            Toast.makeText(this.widget.getContext(), "Purchase failed\n" + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }
}
