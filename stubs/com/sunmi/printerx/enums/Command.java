// Stand-in for the Sunmi printer SDK's command enum (vendor SDK, not served by any registry).
package com.sunmi.printerx.enums;

public enum Command {
    CLEAR
}
