// Stand-in for a device-id library marker interface.
package io.a.a.a.a.d;

public interface e {}
