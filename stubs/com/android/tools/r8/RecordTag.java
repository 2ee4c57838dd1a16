// Stand-in for the base class that the R8 compiler gives records it desugars (build tool class,
// not a library on the class path). ThirdPartyUtil.ScanResult extends it and defines equals,
// hashCode and toString itself.
package com.android.tools.r8;

public abstract class RecordTag {
}
