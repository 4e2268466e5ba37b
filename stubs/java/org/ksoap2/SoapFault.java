// Stand-in for ksoap2-android: a SOAP Fault read from a reply's Body.
package org.ksoap2;

public class SoapFault {

    public String faultstring;
}
