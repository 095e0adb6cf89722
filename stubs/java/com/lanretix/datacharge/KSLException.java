// Stand-in for KSLException of the string-hiding library KSL (outside code that no registry
// serves). Unchecked, so that the app's catch blocks stay valid while the stand-in never throws it.
package com.lanretix.datacharge;

public class KSLException extends RuntimeException {
}
