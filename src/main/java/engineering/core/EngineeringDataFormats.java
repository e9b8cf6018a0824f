package engineering.core;

/**
 * Data formats shared by the engineering providers; the AeroPost provider uses none of them.
 */
public interface EngineeringDataFormats {
}
