// Stand-in for the Obtatec cloud POS SDK's base of the EMV structure classes (vendor SDK, not
// served by any registry). The project's structures only extend it.
package com.obtatec.cloudpos.struct;

public class BaseStruct {
}
