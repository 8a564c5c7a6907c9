/*
 * Identification task. Each frame's left template is searched in the first FeatureList and its
 * right template in the second. The first frame where either eye finds an entry stops the task and
 * reports both indices through onIdenSuccess.
 */
package com.drarovex.ia;

import android.content.Context;

import com.drarovex.irisalgo.util.FeatureList;
import com.drarovex.sc.dm.IdentifyParams;

import drarovex.algo.algorithm.irIrisRecognition;

/**
 * Matches each frame's left template against the first list and its right template against the
 * second, and completes on the first frame where an eye matches an entry.
 */
public class IdentifyTask extends AlgoTask {
    public AlgoListeners.OnExitListener onIdenExit;
    public AlgoListeners.OnIdenSuccessListener onIdenSuccess;

    private final FeatureList firstFeatures;
    private final FeatureList secondFeatures;

    public IdentifyTask(Context context, FeatureList first, FeatureList second, FeatureList third) {
        this.firstFeatures = first;
        this.secondFeatures = second;
    }

    public void start(IdentifyParams params) {
        begin(params.getIrisMode(), params.getWorkMode());
    }

    @Override
    protected void onTemplates(byte[] left, byte[] right) {
        // A null list or a missing template yields -1 for that eye without any matching.
        int leftIndex = find(firstFeatures, left);
        int rightIndex = find(secondFeatures, right);
        // One matching eye is enough. If left matches entry 2 and right matches nothing, the
        // listener gets (0, 2, -1).
        if (leftIndex == -1 && rightIndex == -1) {
            return;
        }
        stop();
        if (onIdenSuccess != null) {
            onIdenSuccess.onIdenSuccess(0, leftIndex, rightIndex);
        }
    }

    /** The index of the first entry with a template that matches, or -1. */
    private static int find(FeatureList features, byte[] template) {
        if (features == null || template == null) {
            return -1;
        }
        // Entries are tried in list order and each entry's templates in order, so the lowest
        // matching index wins. A return of 0 from IKIRMatchIrisTemplate counts as a match.
        for (int i = 0; i < features.size(); i++) {
            for (byte[] enrolled : features.get(i).templates) {
                if (irIrisRecognition.IKIRMatchIrisTemplate(enrolled, template) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected AlgoListeners.OnExitListener exitListener() {
        return onIdenExit;
    }
}
