// Stand-in for SQLCipher for Android (net.sqlcipher): its native libraries do not load on the JVM.
// The database classes hand each call on to android.database.sqlite; the password is not used.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
