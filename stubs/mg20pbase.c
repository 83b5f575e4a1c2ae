/* Stand-in for libmg20pbase, the billing SDK's native base library that Application.onCreate
 * loads with System.loadLibrary("mg20pbase"). It is empty and does nothing: no purchase is made.
 * The pom builds it with gcc -shared -fPIC into target/native/libmg20pbase.so. */
