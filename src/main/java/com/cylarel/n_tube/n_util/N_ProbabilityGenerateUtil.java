package com.cylarel.n_tube.n_util;

import java.util.Random;

/**
 * 概率生成工具类
 */
public class N_ProbabilityGenerateUtil {

    /**
     * 根据参数生成几率为 1/probability 的事件
     * @param probability 概率范围。如：
     * probability = 5，这时事件产生的机率为1/5。
     * @return 是否触发事件
     *    false表示未触发事件。
     *    true表示触发事件。
     */
    public static boolean generateProbability(int probability) {

        boolean result;
        Random random = new Random();
        int num = random.nextInt(probability);
        if (num == 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
