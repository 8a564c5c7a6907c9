/*
 * One process-wide instance with public, unsynchronised fields. AlgoTask writes workMode, the eye
 * counts and irisTaskState in begin and stop, and EnrollTask and Capture update the counts while
 * running.
 */
package com.drarovex.ia.state;

/**
 * State of the running task: its work mode, the running flag irisTaskState (1 while running) and
 * the enrolled counts of the left, right and face templates.
 */
public class EnrollIdentifyInfo {
    private static final EnrollIdentifyInfo instance = new EnrollIdentifyInfo();

    public int se, sf;
    public int leftEnrollNum, rightEnrollNum, faceEnrollNum;
    public int irisTaskState, faceTaskState;
    public int workMode;

    public static EnrollIdentifyInfo getInstance() {
        return instance;
    }
}
