package sheet;

/**
 * A port with nothing beyond MIDP.
 */
class PortedNo implements Portable {
}
