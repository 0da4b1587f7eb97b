// Stand-in for the MyCard payment SDK (not served by any registry): its screen takes no payment; the player leaves it.
package tw.com.mycard.mycardsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MyCardActivity extends Activity {

    private Activity host;
    private String cpTxId;

    public MyCardActivity() {
    }

    public MyCardActivity(Activity host) {
        this.host = host;
    }

    /** the merchant's transaction id of the next transaction */
    public void changeCP_TxID(String txId) {
        cpTxId = txId;
    }

    /** opens the MyCard screen for one transaction of amount points of the product */
    public void callUniqueTransaction(int amount, String productName) {
        Intent intent = new Intent(host, MyCardActivity.class);
        intent.putExtra("CP_TxID", cpTxId);
        intent.putExtra("amount", amount);
        intent.putExtra("productName", productName);
        host.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
