package com.peldanex.core;

/** Held by Object3D; no part of the game fills it. */
final class Vector3Holder {
}
