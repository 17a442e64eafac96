/*
 * Runs the upgrade purchase screen through the store facade (OuyaFacade). Showing the widget with
 * no priceProduct starts a product-list request answered by PriceListener; once a price is known
 * it shows the main view instead. Clicks on the continue button go to an UpgradeClickListener.
 * doPurchase builds a JSON request with a random uuid, encrypts it with a fresh AES key wrapped by
 * a cached RSA public key, and records the product in pendingPurchases under that uuid. It then
 * hands the request to the facade with a PurchaseListener. Back sends progress code 1006, and key
 * releases move focus through FocusNavigator.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.R;

import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;

public class UpgradeOuyaWidget extends LinearLayout {
	final Handler handler = new Handler();
	
	ProgressListener listener;
	
	private final View progressView;
	final View mainView;
	final View priceErrorView;
	final TextView priceLabel;
	final private ViewGroup upgradeButtonGroup;
	final JButton continueButton;
	
	/**
	 * Guards makingPurchase and lastPurchaseTime inside doPurchase.
	 */
	final Object purchaseLock = new Object();
	/**
	 * Maps each request uuid to its Product, under its own lock.
	 */
	final Map pendingPurchases = new TreeMap();
	/**
	 * Stays null until a price is known; while null, each setVisibility(VISIBLE) starts a new
	 * price request.
	 */
	Product priceProduct = null;
	boolean makingPurchase = false;
	/**
	 * Start time in ms of the last purchase attempt; it starts at 0, so the first attempt always
	 * clears the 100 ms gap.
	 */
	long lastPurchaseTime;

	public UpgradeOuyaWidget(Context context, AttributeSet x) {
		super(context, x);

		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.upgrade_ouya, this, true);

		progressView = findViewById(R.id.progress_content);
		mainView = findViewById(R.id.main_content);
		priceErrorView = findViewById(R.id.retrieve_price_error);
		
		priceLabel = (TextView) findViewById(R.id.price_label);
		upgradeButtonGroup = (LinearLayout) findViewById(R.id.upgrade_button_group);
		
		continueButton = (JButton) findViewById(R.id.continue_button);
		continueButton.setOnClickListener(buyClickListener);
		// Registers the continue button with the focus helper, so key releases can move the
		// selection onto it.
		helper.addItem(continueButton);
	}

    /**
     * Field initializers run before the constructor body despite their place in the source, so
     * helper and buyClickListener are set when the constructor uses them.
     */
    private final FocusNavigator helper = new FocusNavigator();
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
  	  // Back sends code 1006 when a listener is set and always returns true, so the event goes no
  	  // further; other keys get the default handling.
  	  boolean result; 
  	  switch (keyCode) {
  	  case KeyEvent.KEYCODE_BACK:
  		  if(listener != null)
  			  listener.onProgress(1006);
  		  result = true;
  		  
  		  break;
  	  default:
  		  result = super.onKeyDown(keyCode, event);
  	  }
  	  
  	  return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Key releases go to FocusNavigator first, and only unhandled ones reach the default
    	// handling.
    	boolean handled = helper.handleKeyEvent(keyCode, event);
    	if(!handled)
    		handled = super.onKeyUp(keyCode, event);
    	
    	return handled;
    }
	

	private final OnClickListener buyClickListener = new UpgradeClickListener(this);

	/**
	 * Hides the progress, main and price-error views, then shows the given one, so passing any of
	 * these three leaves only it visible.
	 */
	void showView(View visibleView) {
		progressView.setVisibility(GONE);

		mainView.setVisibility(GONE);

		priceErrorView.setVisibility(GONE);

		visibleView.setVisibility(VISIBLE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Only becoming visible triggers work; hiding just passes through to the superclass.
		if (visibility == VISIBLE) {
			if(priceProduct == null) {
				showView(progressView);
				
				PriceListener priceListener = new PriceListener(this);
				
				Purchasable purchasableUpgrade = new Purchasable("sky_maze_upgrade");
				Log.d("SkyMaze3D", "retrieving price");
				// Asks for the single purchasable "sky_maze_upgrade"; the reply goes to a
				// PriceListener that holds this widget.
				OuyaFacade.getInstance().requestProductList(Arrays.asList(purchasableUpgrade), priceListener);
			} else {
				showView(mainView);
				
				// Replays the button group's layout animation, clears the focus selection and
				// re-enables continue for a fresh attempt.
				upgradeButtonGroup.startLayoutAnimation();
				helper.clearSelection();
				continueButton.setEnabled(true);
			}
		}
	}

	void doPurchase(Product product) {
		synchronized (purchaseLock) {
			if(makingPurchase) {
				Log.w("SkyMaze3D", "doPurchase: makingPurchase is true, returning");
			} else {
				// Example: a last attempt at 5000 ms and a call at 5060 give elapsed 60, and the
				// call is dropped; a call at 5100 gives 100, and it proceeds.
				long elapsed = System.currentTimeMillis() - lastPurchaseTime;
				if(elapsed < 100L) {
					Log.w("SkyMaze3D", "doPurchase: last purchase time too close (" + elapsed + "), returning");
				} else {
					Log.i("SkyMaze3D", "making purchase");
					makingPurchase = true;
					lastPurchaseTime = System.currentTimeMillis();
					// Blocks further taps; the button comes back on failure below, or on the next
					// show once a price is known.
					continueButton.setEnabled(false);
					try {
						SecureRandom random = new SecureRandom();
						// A random 64-bit value in unpadded hex, such as -1 giving
						// ffffffffffffffff; it tags the request and keys pendingPurchases.
						String uuid = Long.toHexString(random.nextLong());
						JSONObject request = new JSONObject();
						request.put("uuid", uuid);
						request.put("identifier", product.getIdentifier());
						String requestJson = request.toString();

						// the request is encrypted with a random AES key, which in turn is encrypted with the RSA public key
						byte[] keyBytes = new byte[16];
						// Sixteen random bytes make a 128-bit AES key, and the IV gets its own
						// fresh 16 bytes, the block size CBC needs.
						random.nextBytes(keyBytes);
						SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
						byte[] ivBytes = new byte[16];
						random.nextBytes(ivBytes);
						IvParameterSpec iv = new IvParameterSpec(ivBytes);
						// The provider is named "BC"; if it is absent, getInstance throws
						// NoSuchProviderException, which the catch below reports.
						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
						cipher.init(Cipher.ENCRYPT_MODE, key, iv);
						byte[] payload = cipher.doFinal(requestJson.getBytes("UTF-8"));

						// RSA with PKCS#1 padding wraps only the 16-byte AES key, while a JSON
						// body of any length travels in the AES payload.
						Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
						rsaCipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
						byte[] encryptedKey = rsaCipher.doFinal(keyBytes);

						// The product id goes in clear, with three single-line Base64 fields: the
						// wrapped key, the IV and the payload.
						Purchasable purchasable = new Purchasable(product.getIdentifier(),
								Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
								Base64.encodeToString(ivBytes, Base64.NO_WRAP),
								Base64.encodeToString(payload, Base64.NO_WRAP));
						// Records the product under its uuid before the request is sent, so the
						// entry exists before PurchaseListener can be called.
						synchronized (pendingPurchases) {
							pendingPurchases.put(uuid, product);
						}
						PurchaseListener purchaseListener = new PurchaseListener(this, product);
						OuyaFacade.getInstance().requestPurchase(purchasable, purchaseListener);
					} catch (Exception e) {
						Log.w("SkyMaze3D", "purchase failed", e);
						Toast.makeText(getContext(), "Purchase failed \n" + e.toString(), Toast.LENGTH_SHORT).show();
						continueButton.setEnabled(true);
					} finally {
						// Cleared as soon as the request is sent or fails, so the 100 ms check is
						// what spaces out repeated attempts.
						makingPurchase = false;
					}
				}
			}
		}
	}

	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
    // X.509-encoded RSA public key
    private static final byte[] publicKeyBytes = { /* public key bytes */ };
 
    private PublicKey publicKey;
    
    /**
     * Builds the RSA key from the X.509 bytes on first use and caches it; the method locks on the
     * widget, so concurrent first calls build it only once.
     */
    final synchronized PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
    	if(publicKey == null) {
    		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
    		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    		publicKey = keyFactory.generatePublic(publicKeySpec);
    	}
    	
    	return publicKey;
    }
}
