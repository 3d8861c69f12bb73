/*
 * Shows four in-app products as pages of a swipeable pager and buys the tapped one through the
 * anjlab BillingProcessor. onCreate creates and initializes the processor and builds the adapter
 * over a list that is still empty. When onBillingInitialized arrives, it reads each product's
 * price and title, fills the list with one page per product and only then attaches the adapter. A
 * tap starts a purchase with a fresh random payload. The result comes back through
 * onActivityResult to onProductPurchased, which stores the payload in Preferences once the
 * purchase verifies.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.EnchantedPagerAdapter;
import com.valbedor.dialer.vault.gs.ItemsNoAds;
import com.valbedor.dialer.vault.utils.AllData;
import com.valbedor.dialer.vault.utils.Preferences;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class RemoveAdsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor mBillingProcessor;

    //Product ids
    static final String SKU_COFFEE = "coffee";
    static final String SKU_BEER = "beer";
    static final String SKU_DINNER = "dinner";
    static final String SKU_TOUR = "tour";


    /**
     * Order matters: page position i buys Products[i], and Gradients, Icons, Text and Price use
     * the same index for the same product.
     */
    static final String Products[] = {SKU_COFFEE, SKU_BEER, SKU_DINNER, SKU_TOUR};


    private  EnchantedViewPager mViewPager;
    private  EnchantedPagerAdapter adapter;

    /**
     * Set true only in onBillingInitialized, and startPurchaseDialog refuses to buy while it is
     * false.
     */
    private boolean readyToPurchase = false;


    /**
     * The adapter is created over this list in onCreate but is only attached to the pager after
     * onBillingInitialized has filled it.
     */
    private ArrayList<ItemsNoAds> mItems = new ArrayList<>();

    private Integer[] Gradients = {
            R.drawable.selecter1_square,
            R.drawable.selecter2_square,
            R.drawable.selecter3_square,
            R.drawable.selecter4_square};

    private Integer[] Icons = {
            R.drawable.ic_coffee,
            R.drawable.ic_beer,
            R.drawable.ic_dinner,
            R.drawable.ic_tour};
    /**
     * Both arrays have four slots, one per product, and a slot stays null when that product's
     * listing details are not returned.
     */
    private String[] Text, Price;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        Text = new String[4];
        Price = new String[4];
        String mLicenseKey = AllData.getKey();
        // Results arrive later through the IBillingHandler callbacks below, either
        // onBillingInitialized or onBillingError.
        mBillingProcessor = new BillingProcessor(getApplicationContext(), mLicenseKey, this);
        mBillingProcessor.initialize();

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.useScale();
        mViewPager.removeAlpha();

        adapter = new EnchantedPagerAdapter(RemoveAdsActivity.this, mItems);

        adapter.setOnItemClickListener(new EnchantedPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                    // The page position indexes Products directly, so position 2 buys SKU_DINNER.
                    startPurchaseDialog(Products[position]);

            }
        });

    }

    @Override
    public void onDestroy() {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The payload is stored only when details exist and verifyPurchase returns true, but the
        // thank-you dialog is shown in every case.
        if(details != null ) {
            boolean isSubcription = mBillingProcessor.verifyPurchase(details);
            if (isSubcription) {
                // This is the random string that startPurchaseDialog passed to purchase.
                String payload = details.purchaseInfo.purchaseData.developerPayload;
                Preferences.setPayload(getApplicationContext(), payload);
            }
        }

        alert("Thank you for your support and buying "+productId+ " for us. Now please restart app for removing ads.");
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
        * Called when a billing error occurred
        */
        Toast.makeText(getApplicationContext(),"Purchase Failed",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        /*
        * Called when BillingProcessor was initialized and it's ready to purchase
        */
        readyToPurchase = true;

        // Any lookup can return null, and the matching Price and Text slot then stays null.
        SkuDetails coffee = mBillingProcessor.getPurchaseListingDetails(SKU_COFFEE);
        SkuDetails beer =mBillingProcessor.getPurchaseListingDetails(SKU_BEER);
        SkuDetails dinner = mBillingProcessor.getPurchaseListingDetails(SKU_DINNER);
        SkuDetails tour = mBillingProcessor.getPurchaseListingDetails(SKU_TOUR);

        if(coffee != null) {
            Price[0] = coffee.priceText;
            Text[0] = coffee.title;
        }
        if(beer != null) {
            Price[1] = beer.priceText;
            Text[1] = beer.title;
        }
        if(dinner != null) {
            Price[2] = dinner.priceText;
            Text[2] = dinner.title;
        }
        if(tour != null) {
            Price[3] = tour.priceText;
            Text[3] = tour.title;
        }


        // Text.length is 4, matching Gradients and Icons, so one page is built per product,
        // including products whose details were null, which get a null price and text.
        for(int i =0 ;i<Text.length;i++){

            ItemsNoAds e = new ItemsNoAds();
            e.setGradient(Gradients[i]);
            e.setImages(Icons[i]);
            e.setPrice(Price[i]);
            e.setText(Text[i]);
            mItems.add(e);
        }

        // Until this runs, the pager has no adapter and shows no products.
        mViewPager.setAdapter(adapter);
    }



    void complain(String message) {
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setPositiveButton("OK", null);
        AlertDialog alert = bld.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor handles results of its own purchase flow, and any other request falls
        // through to the default handling.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPurchaseDialog(String skuid) {
        // Two checks run in order, service availability and then initialization, and either one
        // stops the purchase with an error dialog.
        if (!BillingProcessor.isIabServiceAvailable(getApplicationContext())) {
            // report problem
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }

        boolean ready = readyToPurchase;

        if (!ready) {
            complain("Billing not initialized.");
            return;
        }
        // random developer payload for this purchase
        String payload;
        // 36 characters, each one of 36 symbols, for example "k3x0…".
        payload = new RandomString(36).nextString();

        String productId = skuid;

        // Opens the purchase flow, whose outcome comes back through onActivityResult to
        // onProductPurchased or onBillingError.
        mBillingProcessor.purchase(RemoveAdsActivity.this, productId, payload);

    }


    /**
     * Filled once by the static block: indexes 0 to 9 hold '0' to '9' and 10 to 35 hold 'a' to
     * 'z', so index 10 gives 'a' and 35 gives 'z'.
     */
    private static final char[] symbols = new char[36];

    static {
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }
    /**
     * Generates strings of a fixed length, reusing one buffer that each call overwrites and then
     * copies into a new String.
     */
    private class RandomString {

        private final Random random = new SecureRandom();

        private final char[] buf;

        RandomString(int length) {
            // A length of zero or less is rejected, so buf always holds at least one character.
            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }

        String nextString() {
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buf);
        }
    }

}
