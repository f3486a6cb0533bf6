package unnamed;

/**
 * What ActorList moves and draws: a 24.8 position with its motion slots, a throw handed over by
 * stepVelocity, and messages such as the ground hit (8).
 */
public interface Entity {

    boolean isFinished();

    int[] getFixedPosition();

    boolean fillDrawInfo(int[] arr);

    boolean fillDrawInfoAt(int value, int[] arr1, int arrStart);

    int getFrameValue(int left);

    /**
     * Returns true to start a throw from the data it filled; idx is the entity's index in its
     * layer.
     */
    boolean stepVelocity(int[] data, int idx);

    boolean isHidden();

    int measureOverlap(Entity entity, int[] b1, int[] b2);

    void handleMessage(int message);

    void onIdle();
}
