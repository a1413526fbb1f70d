package org.ralraria.pathfinding;

/**
 * <code>NavigationNode</code> contains basic information for
 * a node to be traversable by a PathFinder. To enable pathfinding
 * to differentiate jobs processed at the same time, trackers are given
 * for the A* lists a node can be placed in.
 */
public interface NavigationNode extends BHeapNode{

    /*
     * Returns closedOnJob
     */
    public int getClosedOnJob();
    /**
     * The overloads keyed by finder class let different PathFinder types keep separate job markers
     * on the same node.
     */
    public int getClosedOnJob(Class<? extends PathFinder> pathFinderKey);

	/*
     * Returns G
     */
    public float getG();
    /*
     * Returns f
     */
    public float getF();
    /*
     * Returns h
     */
    public float getH();
    /**
     * The predecessor recorded during a search.
     */
    public NavigationNode getParent();

     /*
     * Returns openedOnJob
     */
    public int getOpenedOnJob();
    public int getOpenedOnJob(Class<? extends PathFinder> pathFinderKey);

    public boolean isWalkable();
    /*
     * Sets closedOnJob
     */
    public void setClosedOnJob(int step);
    public void setClosedOnJob(int step, Class<? extends PathFinder> pathFinderKey);

    /*
     * Sets G
     */
    public void setG(float g);
    /*
     * Sets f
     */
    public void setF(float f);
    /*
     * Sets h
     */
    public void setH(float h);
    public void setParent(NavigationNode p);
    /*
     * Sets openedOnJob
     */
    public void setOpenedOnJob(int step);
    /**
     * A node counts as opened or closed only for the job number stored here, so a new job does not
     * have to reset every node.
     */
    public void setOpenedOnJob(int step, Class<? extends PathFinder> pathFinderKey);

    public void setWalkable(boolean w);
}
