/*
 * Mixes the WAV clips on a thread named compose. Each clip is cut to its offset span and summed
 * sample by sample at one shared rate, with clamping to 16 bits. The result is written as a mono
 * 16-bit WAV to the dry-sound path and copied to the output path. Any IO or runtime error goes to
 * onComposeFailed.
 */
package com.Tool.Function;

import com.ixnevel.corelib.entity.ComposeEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/**
 * 【替身】原生视频合成库（无法获得）的替身：在后台线程把各段 16 位 PCM 的 WAV 录音按各自的起止位置
 * 混成一条干音 WAV（drySoundPath）；原库还会把干音和视频合成为 composeOutPath，替身不处理视频画面，
 * 合成结果就是这条混好的配音音轨。完成或失败时回调 listener。
 */
public class ComposeVideoManager {

    public interface ComposeListener {
        void onComposeSuccess(String composePath);

        void onComposeFailed(String message);
    }

    public void decodeDrySoundFile(List<ComposeEntity> list, String drySoundPath, String composeOutPath,
                                   ComposeListener listener) {
        new Thread(() -> {
            try {
                mix(list, new File(drySoundPath));
                new File(composeOutPath).getParentFile().mkdirs();
                Files.copy(new File(drySoundPath).toPath(), new File(composeOutPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onComposeSuccess(composeOutPath);
            } catch (IOException | RuntimeException e) {
                listener.onComposeFailed(String.valueOf(e.getMessage()));
            }
        }, "compose").start();
    }

    private static void mix(List<ComposeEntity> list, File out) throws IOException {
        int rate = 0;
        short[][] clips = new short[list.size()][];
        int[] starts = new int[list.size()];
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            ComposeEntity entity = list.get(i);
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(entity.path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int clipRate = 0;
            short[] samples = null;
            // RIFF 头之后逐块读：fmt 里取采样率，data 是采样
            for (int pos = 12; pos + 8 <= wav.limit(); ) {
                String id = new String(wav.array(), pos, 4, "US-ASCII");
                int size = Math.min(wav.getInt(pos + 4), wav.limit() - pos - 8);
                if (id.equals("fmt ")) {
                    clipRate = wav.getInt(pos + 12);
                } else if (id.equals("data")) {
                    samples = new short[size / 2];
                    wav.position(pos + 8);
                    wav.asShortBuffer().get(samples);
                }
                pos += 8 + size + (size & 1);
            }
            if (clipRate == 0 || samples == null || (rate != 0 && clipRate != rate)) {
                throw new IOException("不支持的录音文件：" + entity.path);
            }
            rate = clipRate;
            starts[i] = (int) Math.round(entity.startOffset * rate);
            int length = Math.min(samples.length, (int) Math.round((entity.endOffset - entity.startOffset) * rate));
            clips[i] = Arrays.copyOf(samples, Math.max(length, 0));
            total = Math.max(total, starts[i] + clips[i].length);
        }
        int[] sum = new int[total];
        for (int i = 0; i < clips.length; i++) {
            for (int j = 0; j < clips[i].length; j++) {
                sum[starts[i] + j] += clips[i][j];
            }
        }
        ByteBuffer data = ByteBuffer.allocate(44 + total * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes("US-ASCII")).putInt(36 + total * 2).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(total * 2);
        for (int value : sum) {
            data.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
        }
        out.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
            file.setLength(0);
            file.write(data.array());
        }
    }
}
