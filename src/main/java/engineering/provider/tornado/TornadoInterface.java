/*
 * Data-type strings that mark Tornado's cd0 and cdi output tables in a context.
 */
package engineering.provider.tornado;

public interface TornadoInterface {
    static final String tornadoOutputCd0TableDataType = "dnt|tornado|object|output.cd0.table";
    static final String tornadoOutputCdiTableDataType = "dnt|tornado|object|output.cdi.table";
}
