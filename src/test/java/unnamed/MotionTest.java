/*
 * Traces particle motion frame by frame through ActorList and the getFixedPosition slots, all in
 * 24.8: burst flashes turn with their travel and land scattered, flames go on a ground hit or
 * leaving the screen, turning effects off leaves only some spawns, puffs and debris reach their
 * points, shards bounce and rest, rocks start in turn, and MathUtil's angle and randomInt give
 * their stated values.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

public class MotionTest extends Started {

    @Test
    public void burstFlashesTurnWithTheirTravelLandScatteredAsSmokeAndEndOnTheirTimer()
            throws Exception {
        // A kind 0 burst 50 px above the ground line; the six flashes are actors 1 to 6.
        Particle.spawnBurst(0, 88, ground() - 50, 0);
        // Flashes 0, 2 and 4 are thrown right, 1, 3 and 5 left.
        Particle[] flashes = new Particle[6];
        int[] first = new int[6];
        int[] last = new int[6];
        for (int i = 0; i < 6; i++) flashes[i] = actor(i + 1);
        // Over 2 s of 20 ms frames each live flash's frame number must only rise when thrown right
        // and only fall when thrown left.
        for (int t = 0; t < 2000; t += 20) {
            step(1, 20);
            for (int i = 0; i < 6; i++) {
                if (flashes[i].isFinished()) continue;
                int n = frame(flashes[i]);
                if (t == 0) first[i] = n;
                else assertTrue(i % 2 == 0 ? n >= last[i] : n <= last[i]);
                last[i] = n;
            }
        }
        for (int i = 0; i < 6; i++) {
            // Thrown right, the frames start at 0 and rise; thrown left, they start at 7 and fall.
            assertTrue(i % 2 == 0 ? first[i] <= 1 : first[i] >= 6);
            assertTrue(i % 2 == 0 ? last[i] >= 3 : last[i] <= 4);
            assertTrue(flashes[i].isFinished());
            int y = flashes[i].getFixedPosition()[1];
            // Landed flashes lie within half the level's scatter of groundLevel: (8 / 2) << 8 is
            // 1024, 4 px.
            assertTrue(Math.abs(y - ActorList.groundLevel) <= LevelConfig.levels[0][21] / 2 << 8);
        }
        assertEquals(6, live());
        // 63 more 20 ms frames, 1260 ms, let the six timers run out.
        step(63, 20);
        assertEquals(0, live());
    }

    @Test
    public void flamesHeadTheirWayAndGoOnAGroundHitOrOffScreen() throws Exception {
        int y = ground() + 20;
        // Both bursts start 20 px below the ground line; kind 1 at x 40 must head right, and kind
        // 2 at 130 left, its flames at indices 9 to 14.
        Particle.spawnBurst(1, 40, y, 0);
        Particle.spawnBurst(2, 130, y, 0);
        step(1, 20);
        for (int i = 0; i < 6; i++) {
            assertTrue(pos(i)[0] > 40 << 8);
            assertTrue(pos(9 + i)[0] < 130 << 8);
        }
        step(17, 20);
        // Only the six flashes are left: every flame went on its ground hit, before its timer.
        assertEquals(6, live());

        Particle.removeAllActors();
        // Spawned at the right edge, the flames leave the screen within ten frames, leaving three
        // actors.
        Particle.spawnBurst(1, Screen.right - 1, y - 60, 0);
        step(10, 20);
        assertEquals(3, live());

        // With the camera moved, the right bound moves with what is drawn.
        Particle.removeAllActors();
        GameState.cameraX = -50;
        // With cameraX at -50 the right bound moves 50 px right, so a spawn 49 px past
        // Screen.right keeps all nine actors after one frame.
        Particle.spawnBurst(1, Screen.right + 49, y - 60, 0);
        step(1, 20);
        assertEquals(9, live());
        step(9, 20);
        assertEquals(3, live());

        // A flame whose timer runs out as it leaves the screen is counted off once.
        Particle.removeAllActors();
        GameState.cameraX = 0;
        // activeCount is read by reflection; one 600 ms frame both ends the flames' timers and
        // takes them off screen, and the count must end just 3 up.
        Field count = Particle.class.getDeclaredField("activeCount");
        count.setAccessible(true);
        int before = count.getInt(null);
        Particle.spawnBurst(1, Screen.right - 1, 0, 0);
        step(1, 600);
        assertEquals(3, live());
        assertEquals(before + 3, count.getInt(null));
    }

    @Test
    public void effectsOffLeaveOnlyTheUngatedSpawns() {
        // Effects off stops the three bursts and the fireball, while sparks and a bullet still
        // spawn 7 actors.
        GameState.effectsEnabled = false;
        for (int kind = 0; kind < 3; kind++) Particle.spawnBurst(kind, 40, 40, 0);
        Particle.spawnFireball(40, 40);
        assertEquals(0, live());
        Particle.spawnSparks(40, 40);
        Particle.spawnBullet(40, 40, false, false);
        assertEquals(7, live());
    }

    @Test
    public void puffsDriftAndDebrisReachesItsTargetAsBothTimersRunOut() {
        // Actor 0 is the debris, actor 1 the puff; the puff reaches 50, 50 at 500 ms and the
        // debris its 90, 60 target at 1000 ms.
        Particle.spawnDebris(40, 100, 90, 60);
        Particle.spawnPuff(40, 100, 60, 0);
        step(10, 50);
        assertEquals(50 << 8, pos(1)[0]);
        assertEquals(50 << 8, pos(1)[1]);
        step(10, 50);
        assertEquals(90 << 8, pos(0)[0]);
        assertEquals(60 << 8, pos(0)[1]);
        // The debris is gone by 1050 ms; the puff lasts until 1550 ms.
        step(1, 50);
        assertEquals(1, live());
        step(9, 50);
        assertEquals(1, live());
        step(1, 50);
        assertEquals(0, live());
    }

    @Test
    public void shardsBounceTwiceAtHalfSpeedThenRestAndRocksStagger() {
        Particle.spawnShardBurst(88, ground() - 10);
        assertEquals(40, live());
        // d stays the live slot array of actor 0, so it is read after each step; d[4] >> 8 is
        // recorded whenever it changes.
        int[] d = pos(0);
        Vector<Integer> speeds = new Vector<Integer>();
        for (int t = 0; t < 3000; t += 10) {
            step(1, 10);
            if (speeds.isEmpty() || speeds.lastElement() != d[4] >> 8) speeds.add(d[4] >> 8);
        }
        // The bounces halve the throw before its jitter of up to 12.
        assertEquals(3, speeds.size());
        // The first bounce must be within 6 of half the throw; the second halves the first
        // exactly, by integer division.
        assertTrue(Math.abs(speeds.get(0) / 2 - speeds.get(1)) <= 6);
        assertEquals(speeds.get(1) / 2, (int) speeds.get(2));
        int x = d[0];
        // 50 more frames leave the rested shard at the same x, on groundLevel.
        step(50, 20);
        assertEquals(x, d[0]);
        assertEquals(ActorList.groundLevel, d[1]);

        Particle.removeAllActors();
        // Eleven rocks; after 350 ms only the first four have moved.
        Particle.spawnRockFall(88, 60);
        int[] start = new int[11];
        for (int j = 0; j < 11; j++) start[j] = pos(j)[1];
        step(7, 50);
        for (int j = 0; j < 11; j++) assertEquals("rock " + j, j < 4, pos(j)[1] != start[j]);
    }

    @Test
    public void angleRunsClockwiseFromUpAndRandomIntGivesBothEnds() {
        // Each case is dx, dy and the degrees; (3, -4) gives r 0.75 and a = 33.75 + 0.1875 * 16.87
        // + 0.5, about 37.4, so 37, and (-1, -100) gives 1, turned by dx < 0 into 359.
        int[][] cases = {{0, -1, 0}, {1, -1, 45}, {1, 0, 90}, {1, 1, 135}, {0, 1, 180},
                         {-1, 1, 225}, {-1, 0, 270}, {-1, -1, 315}, {-1, -100, 359}, {3, -4, 37}};
        for (int[] c : cases) assertEquals(c[2], MathUtil.angle(c[0], c[1]));
        boolean[] seen = new boolean[2];
        // 100 draws from 0 to 1 should land on both ends.
        for (int i = 0; i < 100; i++) seen[MathUtil.randomInt(0, 1)] = true;
        assertTrue(seen[0] && seen[1]);
    }
}
