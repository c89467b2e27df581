/*
 * Each page progression stores the physical direction in which reading advances, and the
 * constructor derives its opposite on the same axis. Logical FORWARD maps to physical and BACKWARD
 * to opposite, in both toLogical and toPhysical.
 */
package com.talbeza.android.nfbookreader;

public enum PageProgressionDirection {
    LEFT_TO_RIGHT(PhysicalDirection.RIGHT),
    RIGHT_TO_LEFT(PhysicalDirection.LEFT),
    TOP_TO_BOTTOM(PhysicalDirection.DOWN);

    public final PhysicalDirection opposite;
    public final PhysicalDirection physical;

    PageProgressionDirection(PhysicalDirection physicalDirection) {
        this.physical = physicalDirection;
        PhysicalDirection opposite = null;
        switch(physicalDirection) {
            case LEFT:
                opposite = PhysicalDirection.RIGHT;
                this.opposite = opposite;
                return;
            case RIGHT:
                opposite = PhysicalDirection.LEFT;
                this.opposite = opposite;
                return;
            case UP:
                opposite = PhysicalDirection.DOWN;
                this.opposite = opposite;
                return;
            case DOWN:
                opposite = PhysicalDirection.UP;
                this.opposite = opposite;
                return;
            default: {
                throw new AssertionError();
            }
        }
    }

    /**
     * Example: RIGHT_TO_LEFT has physical LEFT and opposite RIGHT, so LEFT gives FORWARD, RIGHT
     * gives BACKWARD, and UP or DOWN, lying across that axis, give null.
     */
    public final LogicalDirection toLogical(PhysicalDirection dir) {
        if(dir == this.physical) {
            return LogicalDirection.FORWARD;
        }

        if(dir == this.opposite) {
            return LogicalDirection.BACKWARD;
        }

        return null;
    }

    public final PhysicalDirection toPhysical(LogicalDirection dir) {
        switch(dir) {
            case FORWARD:
                return this.physical;
            case BACKWARD:
                return this.opposite;
        }

        throw new AssertionError();
    }

    public final boolean isHorizontal() {
        // Relies on a direction and its opposite sharing one axis; the assert checks this only
        // when assertions are enabled.
        assert (this.physical.horizontal == this.opposite.horizontal);

        return this.physical.horizontal;
    }
}
