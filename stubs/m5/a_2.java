package m5;

import android.os.IInterface;

/** Stand-in for the ads SDK's object wrapper handed across its binder interfaces. */
public interface a_2 extends IInterface {
}
