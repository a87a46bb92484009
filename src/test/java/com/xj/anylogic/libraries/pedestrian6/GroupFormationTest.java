package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Members of a group take their places around the leader in each built-in formation.
 */
class GroupFormationTest {

    private static final double EPS = 1e-9;

    /**
     * Five pedestrians of diameter 0.5 join a group with the given formation; the leader stands at
     * (10, 5) walking along +y. Returns the place of each member, leader first.
     */
    private static double[][] places(Group group, GroupFormation formation, Ped... peds) {
        group.setFormation(formation);
        for (Ped p : peds) {
            group.add(p);
        }
        Ped leader = group.getLeader();
        leader.posX = 10;
        leader.posY = 5;
        leader.velocity = 1.2;
        leader.dirX = 0;
        leader.dirY = 1.2;
        double[][] result = new double[group.size()][];
        for (int i = 0; i < group.size(); i++) {
            PedPosition p = group.computePosition(new PedPosition(), group.get(i));
            result[i] = new double[] {p.x, p.y};
        }
        return result;
    }

    private static Ped[] peds() {
        Ped[] peds = new Ped[5];
        for (int i = 0; i < peds.length; i++) {
            peds[i] = new Ped();
            peds[i].pedId = i;
            peds[i].diameter = 0.5;
            peds[i].desiredSpeed = 1;
        }
        return peds;
    }

    private static void assertPlaces(double[][] expected, double[][] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], actual[i][0], EPS, "x of member " + i);
            assertEquals(expected[i][1], actual[i][1], EPS, "y of member " + i);
        }
    }

    @Test
    void membersArePlacedAroundTheLeaderInEachFormation() {
        // Swarm: everybody heads for the leader's own position.
        assertPlaces(new double[][] {{10, 5}, {10, 5}, {10, 5}, {10, 5}, {10, 5}},
            places(new Group(1, false, false), GroupFormation.SWARM, peds()));

        // Chain: one behind the other (against the heading, -y), a diameter and a 0.2 gap apart.
        assertPlaces(new double[][] {{10, 5}, {10, 4.3}, {10, 3.6}, {10, 2.9}, {10, 2.2}},
            places(new Group(2, false, false), GroupFormation.CHAIN, peds()));

        // Front: side by side with the leader in the middle, alternating sides, same spacing.
        assertPlaces(new double[][] {{10, 5}, {10.7, 5}, {9.3, 5}, {11.4, 5}, {8.6, 5}},
            places(new Group(3, false, false), GroupFormation.FRONT, peds()));

        // A member leaving a chain is closed up from its place on: the others move one slot ahead.
        Ped[] peds = peds();
        Group chain = new Group(4, false, false);
        places(chain, GroupFormation.CHAIN, peds);
        chain.remove(peds[1]);
        double[][] closed = new double[chain.size()][];
        for (int i = 0; i < chain.size(); i++) {
            PedPosition p = chain.computePosition(new PedPosition(), chain.get(i));
            closed[i] = new double[] {p.x, p.y};
        }
        assertPlaces(new double[][] {{10, 5}, {10, 4.3}, {10, 3.6}, {10, 2.9}}, closed);
    }
}
