package com.lanrato.riversdk.core.tca.exceptions

/** A task was dropped because a conflicting task runs for the same event. */
class TaskConflictException : Exception("task conflicts with another task")
