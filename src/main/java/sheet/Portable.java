package sheet;

/**
 * What the phone the sheet is ported to offers beyond MIDP; Sheet holds one.
 */
interface Portable {
}
