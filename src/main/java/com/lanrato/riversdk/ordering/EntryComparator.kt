/*
 * Sorts ExecuteTask entries in ascending order. Nulls go last, then lower action priority comes
 * first, then lower trigger weight. Delayed tasks (readyTime above zero) go ahead of tasks that
 * are not delayed. Among delayed tasks the earlier readyTime wins, and among the rest the earlier
 * createdTime wins.
 */
package com.lanrato.riversdk.ordering

import java.util.Comparator

/**
 * 比较器
 */
internal class EntryComparator : Comparator<ExecuteTask?> {
//    优先级
//    权重
//    进入队列时间先后
    override fun compare(o1: ExecuteTask?, o2: ExecuteTask?): Int {
        if (o1 == null && o2 == null) {
            return 0
        } else if (o1 == null){
            return 1
        } else  if (o2 == null){
            return -1
        }

        //        1、比较优先级
        return if (o1.action.getPriority() != o2.action.getPriority()) {
            // Subtraction gives ascending order: priorities 1 and 3 yield -2, so the priority-1
            // task sorts first.
            o1.action.getPriority() - o2.action.getPriority()
        } else {
            //       2、比较权重  优先级相同时比较权重
            if (o1.trigger.weight != o2.trigger.weight) {
                o1.trigger.weight - o2.trigger.weight
            } else {
                //          延迟队列比较，延迟时间短的优先执行
                if (o1.readyTime > 0 && o2.readyTime > 0) {
                    o1.readyTime.compareTo(o2.readyTime)
                } else {
                    if (o1.readyTime > 0) {
                        -1
                    } else if (o2.readyTime > 0) {
                        1
                    } else {
                        o1.createdTime.compareTo(o2.createdTime)
                    }
                }
            }
        }
    }
}
