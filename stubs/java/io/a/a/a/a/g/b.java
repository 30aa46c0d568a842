// Stand-in for a device-id library operation type.
package io.a.a.a.a.g;

public class b {}
