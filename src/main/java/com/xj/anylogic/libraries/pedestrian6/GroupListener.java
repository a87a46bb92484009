package com.xj.anylogic.libraries.pedestrian6;

/**
 * A listener of group disassembly.
 */
public interface GroupListener {
    /**
     * Invoked when the group is disassembled.
     *
     * @param group the disassembled group
     */
    void groupDisassembled(Group group);
}
