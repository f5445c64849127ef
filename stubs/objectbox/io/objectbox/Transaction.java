// Stands in for ObjectBox's Transaction on Arm, where its native library is not served.
package io.objectbox;

/** Only handed to the generated cursors: the in-memory store has nothing to commit. */
public class Transaction {
    Transaction() {
    }
}
