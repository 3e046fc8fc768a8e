// Plain stand-in for the maker's code-protection runtime (com.nesun.KDVmp): the protected methods are plain Java
// in this source, so there is nothing to register.
package com.nesun;

public class KDVmp {
    public static void registerJni(int type, int index, int flag) {
    }
}
