package com.lanrato.riversdk.component

/** A part an environment module provides, looked up by its class. */
interface Component<T>
