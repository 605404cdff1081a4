package lib.comm.structure;

/**
 * Configuration a service was executed with.
 */
public interface ServiceConfiguration {
}
