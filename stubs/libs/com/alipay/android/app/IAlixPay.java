// Stand-in for the Alipay secure-pay plug-in's service interface (AIDL, not served by any registry).
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

    /** pays the signed order; answers "resultStatus={code};memo={text};result={...}" */
    String Pay(String orderInfo) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {

        private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAlixPay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Remote binders give null here, not an AIDL proxy.
            return local instanceof IAlixPay ? (IAlixPay) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
