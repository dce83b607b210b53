// Stand-in for the Baidu face SDK (face detection that no served package does):
// the manager that holds the settings and makes detect strategies.
package com.baidu.idl.face.platform;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private final FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() { return INSTANCE; }

    public FaceConfig getFaceConfig() { return faceConfig; }

    public IDetectStrategy getDetectStrategyModule() { return new IDetectStrategy(faceConfig); }
}
