package hari.app.apex;

/**
 * The school server's base address, ending in "/". The system property apex.server sets it; by
 * default it is the stand-in in stubs/ on this machine.
 */
public class phppath
{
    /**
     * Read when each instance is built, so a later property change reaches only new instances.
     */
    public String url = System.getProperty("apex.server", "http://localhost:8089/");
}
