// Stand-in for the Google Play Store's in-app billing AIDL interface
// com.android.vending.billing.IInAppBillingService. The store answers as for a user who has paid
// for nothing; only a test's own call to Stub.recordPurchase adds a purchase.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** The store. */
    class Stub implements IInAppBillingService {
        private static final Stub STORE = new Stub();
        private static final List<String> purchased = new CopyOnWriteArrayList<String>();

        private Stub() {
        }

        /** The binder from bindService is not looked at: every caller gets the store. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return STORE;
        }

        /** For tests only: the store lists productId as bought from now on. */
        public static void recordPurchase(String productId) {
            purchased.add(productId);
        }

        /** For tests only: forgets every recorded purchase. */
        public static void clearPurchases() {
            purchased.clear();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            // Subscriptions ("subs") always come back empty, unlike the store, which lists them.
            if ("inapp".equals(type)) {
                for (String productId : purchased) {
                    items.add(productId);
                    data.add(purchaseData(packageName, productId, items.size()));
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            // Unlike the store, no INAPP_DATA_SIGNATURE_LIST of signatures is returned, and the
            // continuation token is ignored.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return b;
        }

        /** The buy intent only names the item; launching it buys nothing. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            Intent buy = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("ITEM_ID", sku)
                    .putExtra("ITEM_TYPE", type);
            Bundle b = new Bundle();
            // Always 0, even for a recorded item, where the store answers ITEM_ALREADY_OWNED (7).
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return b;
        }

        private static String purchaseData(String packageName, String productId, int n) throws RemoteException {
            try {
                // Unlike the store's purchase data, there is no purchaseToken, and purchaseTime is
                // the time of the query.
                return new JSONObject()
                        .put("orderId", "TEST.ORDER." + n)
                        .put("packageName", packageName)
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .toString();
            } catch (JSONException ex) {
                throw new RemoteException(ex.toString());
            }
        }
    }
}
