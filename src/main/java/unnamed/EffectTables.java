/*
 * Holds two shared constants: the bytes 0 through 8 in order, and nine rows of four ints.
 */
package unnamed;

public interface EffectTables {

    byte[] indexSequence = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    int[][] quadTable = {
        {0, 1, 0, -1},
        {0, 3, 2, -1},
        {0, 6, 4, -1},
        {0, 6, 4, 5},
        {0, 10, 7, -1},
        {0, 10, 7, 8},
        {0, 10, 7, 9},
        {0, 14, 12, 13},
        {0, 14, 12, -1}
    };
}
