/*
 * Wraps a face detector so that each camera frame drives a capture flow: guide the user until one
 * face is well placed, steady and has both eyes open, save a cropped, rotated JPEG of it, then
 * optionally wait for a blink. receiveFrame runs the whole state machine under a lock, reading and
 * updating counters kept across frames, and reports through the FaceCaptureActivity it holds:
 * messages, faceResult fields, and the onCaptureFinished or onFaceNotDetected callbacks.
 * recordLandmarkOffsets runs before getLandmarkPosition for each face so that a landmark the
 * detector misses can be estimated from earlier frames.
 */
package com.zennetia.android.sdk.facesdk.detection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;
import android.view.Surface;

import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class StableFaceDetector extends Detector {
    private FaceDetector faceDetector;
    /**
     * Guards receiveFrame so that two calls never run the state machine at the same time.
     */
    private Object lock;
    /**
     * Maps each landmark type to its position as a fraction of face width and height, taken from
     * the latest frame that reported that landmark.
     */
    private Map<Integer, PointF> landmarkOffsets;
    private boolean leftEyeOpen;
    private boolean rightEyeOpen;
    /**
     * Starts at 0 (eyes-open step); set to -1 whenever an eye probability is unavailable or no
     * face is seen, so the blink sequence must begin again from open eyes.
     */
    private int blinkState;
    /**
     * -100 marks that no earlier frame has supplied a left-eye position.
     */
    private double previousXPercent = -100.0D;
    private int shakyCount = 0;
    private boolean blinkCheckEnabled, backCamera, detectUnstableFace;
    private int screenOrientation;
    private boolean faceNotVisible = false;
    /**
     * Reaching 4 triggers onFaceNotDetected.
     */
    private int eyesClosedCount = 0;
    private int frameCount = 0;
    private int stableFaceCount  = 0;
    private  boolean faceFound = false;
    private boolean processing = false;
    private boolean done = false;
    private String faceImagePath;
    private FaceCaptureActivity activity;

    /**
     * backCamera is unboxed into a primitive field, so passing null throws NullPointerException
     * here.
     */
    public StableFaceDetector(FaceCaptureActivity activity, FaceDetector faceDetector, boolean blinkCheckEnabled,Boolean backCamera, boolean detectUnstableFace, int screenOrientation) {
        this.landmarkOffsets = new HashMap<>();
        this.lock = new Object();
        this.blinkCheckEnabled = blinkCheckEnabled;
        this.leftEyeOpen = true;
        this.rightEyeOpen = true;
        this.activity = activity;
        this.faceDetector = faceDetector;
        this.backCamera = backCamera;
        this.detectUnstableFace = detectUnstableFace;
        this.screenOrientation = screenOrientation;
    }


    /**
     * Turns a frame into a Bitmap by encoding its grayscale buffer as a full-frame NV21 image to
     * JPEG at quality 100 and decoding those bytes again.
     */
    private static Bitmap frameToBitmap(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        YuvImage yuvImage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);
        byte[] jpegArray = byteArrayOutputStream.toByteArray();
        Bitmap bitmapImage = BitmapFactory.decodeByteArray(jpegArray, 0, jpegArray.length);
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapImage;
    }

    // Returns the landmark position, falling back to the last known offset relative to the face.
    private PointF getLandmarkPosition(Face face, int landmarkId) {
        Iterator<Landmark> landmarkIterator = face.getLandmarks().iterator();

        while (landmarkIterator.hasNext()) {
            Landmark landmark = landmarkIterator.next();
            if (landmark.getType() == landmarkId) {
                return landmark.getPosition();
            }
        }

        // Reached only when the current face lacks that landmark; the stored offset is scaled to
        // this face's box, e.g. offset (0.3, 0.4) on a face at (100, 50) sized 200 by 250 gives
        // (160, 150).
        PointF landmarkPos = this.landmarkOffsets.get(landmarkId);
        if (landmarkPos == null) {
            return null;
        } else {
            float x = face.getPosition().x + landmarkPos.x * face.getWidth();
            float y = face.getPosition().y + landmarkPos.y * face.getHeight();
            return new PointF(x, y);
        }
    }

    private String saveFaceImage(Frame frame, Face face) {
        Bitmap bitmap = frameToBitmap(frame);

        int angle;
        // Rotates by 90 degrees for the back camera in natural orientation or the front camera
        // upside down, and by -90 otherwise.
        if ((this.screenOrientation == Surface.ROTATION_0 && this.backCamera) || (this.screenOrientation == Surface.ROTATION_180 && !(this.backCamera)))
            angle = 90;
        else
            angle = -90;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The face box may reach past the right or bottom edge of the picture; the crop stops there.
        int x = (int) face.getPosition().x, y = (int) face.getPosition().y;
        // receiveFrame only saves after rejecting faces with x or y at or below 0, so the crop
        // origin is never negative here.
        Bitmap image = Bitmap.createBitmap(bitmapRotated, x, y, Math.min((int) face.getWidth(), bitmapRotated.getWidth() - x), Math.min((int) face.getHeight(), bitmapRotated.getHeight() - y));
        String filesDir = this.activity.getApplicationContext().getFilesDir().getAbsolutePath();
        File dir = new File(filesDir + "/facesdk_images");
        dir.mkdirs();

        // The name uses a random number from 0 to 9999, and an existing file with that name is
        // deleted and replaced.
        String fileName = "Image-" + new Random().nextInt(10000) + ".jpg";
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write gives null, which receiveFrame still stores as the face image path.
            return null;
        }

        return file.getAbsolutePath();
    }

    @Override
    public SparseArray detect(Frame frame) {
        return null;
    }

    // Stores each landmark's position relative to the face bounds.
    private void recordLandmarkOffsets(Face face) {
        Iterator<Landmark> landmarkIterator = face.getLandmarks().iterator();

        while (landmarkIterator.hasNext()) {
            Landmark landmark = landmarkIterator.next();
            PointF landmarkPos = landmark.getPosition();
            // Example: a landmark at x 160 on a face at x 100 with width 200 gives offset 0.3.
            float offsetX = (landmarkPos.x - face.getPosition().x) / face.getWidth();
            float offsetY = (landmarkPos.y - face.getPosition().y) / face.getHeight();
            this.landmarkOffsets.put(landmark.getType(), new PointF(offsetX, offsetY));
        }

    }

    @Override
    public void receiveFrame(Frame frame) {
        synchronized (this.lock) {
            // Counted on every call, including frames skipped below, so it counts frames received
            // rather than frames processed.
            ++this.frameCount;
            // Frames are dropped once capture is done or while the activity has paused detection.
            if (this.processing || this.done || this.activity.detectionPaused) {
                return;
            }

            this.processing = true;
            boolean leftOpen = true;
            boolean rightOpen = true;
            SparseArray<Face> detectedFaces = this.faceDetector.detect(frame);

            if (detectedFaces.size() > 0) {
                // Only the first face in the result is used; any others are ignored.
                int faceID = detectedFaces.keyAt(0);
                Face face = detectedFaces.get(faceID);
                // Offsets are refreshed before lookup, so a landmark present now is read directly
                // and a missing one uses its last recorded offset.
                this.recordLandmarkOffsets(face);
                PointF leftEyePos = this.getLandmarkPosition(face, Landmark.LEFT_EYE);
                PointF rightEyePos = this.getLandmarkPosition(face, Landmark.RIGHT_EYE);

                float leftEyeOpenProb = face.getIsLeftEyeOpenProbability();
                // -1 means the detector could not judge the eye; the last known state is reused
                // and the blink sequence is reset.
                if (leftEyeOpenProb == -1.0F) {
                    leftOpen = this.leftEyeOpen;
                    this.blinkState = -1;
                } else {
                    leftOpen = leftEyeOpenProb > 0.5F;
                    this.leftEyeOpen = leftOpen;
                }

                float rightEyeOpenProb = face.getIsRightEyeOpenProbability();
                if (rightEyeOpenProb == -1.0F) {
                    rightOpen = this.rightEyeOpen;
                    this.blinkState = -1;
                } else {
                    rightOpen = rightEyeOpenProb > 0.5F;
                    this.rightEyeOpen = rightOpen;
                }

                if (!this.faceFound) {
                    if (leftEyePos != null && rightEyePos != null) {
                        int frameWidth = frame.getMetadata().getWidth();
                        int frameHeight = frame.getMetadata().getHeight();
                        // Values are percentages of frame width or height; e.g. a 200-pixel-wide
                        // face in a 480-pixel frame gives about 41.7, inside the accepted 30 to 65
                        // band.
                        double facePercent = face.getWidth() / frameWidth * 100.0F;
                        double leftEyePosPercent = leftEyePos.x / frameWidth * 100.0F;
                        double rightEyePosPercent = rightEyePos.x / frameWidth * 100.0F;
                        double topDiffPercent = leftEyePos.y / frameHeight * 100.0F;
                        // Checks run in order and the first failing one wins; each resets both the
                        // stable and shaky counts, so a steady streak must restart once the face
                        // is placed well.
                        if (facePercent < 30.0D) {
                            this.stableFaceCount = 0;
                            this.shakyCount = 0;
                            this.activity.showMessage("Face too far");
                        } else if (facePercent > 65.0D) {
                            this.stableFaceCount = 0;
                            this.shakyCount = 0;
                            this.activity.showMessage("Face too close");
                        } else if (rightEyePosPercent < 18.0D || face.getPosition().x <= 0.0F) {
                            this.stableFaceCount = 0;
                            this.shakyCount = 0;
                            this.activity.showMessage("Face close to right side");
                        } else if (leftEyePosPercent > 58.0D) {
                            this.stableFaceCount = 0;
                            this.shakyCount = 0;
                            this.activity.showMessage("Face close to left side");
                        } else if (topDiffPercent < 48.0D || face.getPosition().y <= 0.0F) {
                            this.stableFaceCount = 0;
                            this.shakyCount = 0;
                            this.activity.showMessage("Face close to top");
                        } else if (topDiffPercent > 80.0D) {
                            this.stableFaceCount = 0;
                            this.shakyCount = 0;
                            this.activity.showMessage("Face close to bottom");
                        } else {
                            stabilityCheck:
                            {
                                // A horizontal jump of the left eye between frames means the face is not steady.
                                if (this.previousXPercent != -100.0D) {

                                    double xDiff = leftEyePosPercent - previousXPercent;
                                    // Example: previous 40.0 and current 43.0 give a jump of 3.0,
                                    // above the 2.0 limit, so this frame is shaky; six shaky
                                    // frames with no steady or misplaced frame between them show
                                    // "Face too shaky" and restart the count.
                                    if (Math.abs(xDiff) > 2.0D) {
                                        this.stableFaceCount = 0;
                                        ++this.shakyCount;
                                        if (this.shakyCount >= 6) {
                                            this.activity.showMessage("Face too shaky");
                                            this.shakyCount = 0;
                                        }
                                        break stabilityCheck;
                                    }
                                }

                                this.shakyCount = 0;
                                // Needs both eyes with open probability above 0.7, so a frame
                                // whose probability was -1 never counts even though leftOpen
                                // reuses the earlier state; detectUnstableFace skips the eye test
                                // entirely.
                                if ((leftOpen && rightOpen && leftEyeOpenProb > 0.7D && rightEyeOpenProb > 0.7D) || this.detectUnstableFace) {
                                    ++this.stableFaceCount;
                                    this.activity.showMessage("");
                                    // Two qualifying frames in a row capture the face; with
                                    // detectUnstableFace the first one does.
                                    if (this.stableFaceCount >= 2 || this.detectUnstableFace) {
                                        this.faceFound = true;
                                        this.activity.faceDetected = true;
                                        // The image is saved from this same frame and face, after
                                        // which detection is switched off on the activity.
                                        this.faceImagePath = this.saveFaceImage(frame, face);
                                        this.activity.setDetectionActive(false);
                                        this.activity.faceResult.setFaceDetected(true);
                                        this.activity.faceResult.setFaceImagePath(this.faceImagePath);
                                        // With blink checking, done stays false while faceFound is
                                        // now true, so later frames go to the blink branch below.
                                        if (this.blinkCheckEnabled && !this.detectUnstableFace) {
                                            this.activity.showMessage("Blink your eyes");
                                        } else {
                                            this.done = true;
                                            this.activity.captureCompleted = true;
                                            this.activity.onCaptureFinished();
                                        }
                                    }
                                } else {
                                    this.stableFaceCount = 0;
                                    this.activity.showMessage("Keep eyes open");
                                    // faceNotVisible is set only by a face-less frame, so
                                    // eyesClosedCount grows once per return from no face to a face
                                    // without open eyes, not once per frame; after it reaches 4,
                                    // each further such return calls onFaceNotDetected again.
                                    if (this.faceNotVisible) {
                                        this.faceNotVisible = false;
                                        ++this.eyesClosedCount;
                                        if (this.eyesClosedCount >= 4) {
                                            this.activity.onFaceNotDetected();
                                        }
                                    }
                                }
                            }
                        }

                        // Updated after every placement outcome, so the next jump is measured from
                        // the last frame where both eye positions were found.
                        this.previousXPercent = leftEyePosPercent;
                    } else {
                        // Both eyes could not be located even from stored offsets, and this is
                        // handled like closed eyes.
                        this.stableFaceCount = 0;
                        this.activity.showMessage("Keep eyes open");
                        if (this.faceNotVisible) {
                            this.faceNotVisible = false;
                            ++this.eyesClosedCount;
                            if (this.eyesClosedCount >= 4) {
                                this.activity.onFaceNotDetected();
                            }
                        }
                    }

                } else if (this.blinkCheckEnabled && !this.detectUnstableFace) {
                    // The prompt repeats on every frame until the sequence completes.
                    if (this.blinkState != 2) {
                        this.activity.showMessage("Blink your eyes");
                    }

                    // Blink sequence: eyes open (0), then closed (1), then open again (2).
                    if (this.blinkState == -1) {
                        if (leftOpen && rightOpen) {
                            this.blinkState = 0;
                        }
                    } else if (this.blinkState == 0) {
                        if (!leftOpen && !rightOpen) {
                            this.blinkState = 1;
                        }
                    } else if (this.blinkState == 1) {
                        if (leftOpen && rightOpen) {
                            this.blinkState = 2;
                            this.done = true;
                            this.activity.eyeBlinkDetected = true;
                            this.activity.faceResult.setEyeBlinkDetected(true);
                            this.activity.captureCompleted = true;
                            this.activity.onCaptureFinished();
                        }
                    }
                } else {
                    // Face already captured with no blink step; further frames are ignored.
                    this.done = true;
                }

                detectedFaces.remove(faceID);
            } else {
                // Losing the face restarts both the blink sequence and the stable streak.
                this.blinkState = -1;
                this.stableFaceCount = 0;

                // The first two frames received never show this message, since frameCount must
                // exceed 2.
                if (!this.faceFound && this.frameCount > 2) {
                    this.faceNotVisible = true;
                    this.activity.showMessage("Face not visible");
                }
            }

            detectedFaces.clear();
            this.processing = false;
        }
    }
}
