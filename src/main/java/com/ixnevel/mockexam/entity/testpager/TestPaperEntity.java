/*
 * Models one node of a paper's question tree. Gson fills the annotated fields, nested child nodes,
 * a PrepareLoadListEntity and a PagerEntity. The same type also serves the unannotated links such
 * as description, sectionStr and the bigQuestion and numbered fields. writeToParcel writes the
 * JSON-backed values, then child, prepareLoadList, pager, sectionStr, description, describeTitle,
 * describeChilds, promptChilds and isPlayer, and the Parcel constructor reads them in that exact
 * order. Nested nodes are parceled recursively through CREATOR, so a whole subtree travels with
 * its root, while fields never written come back as defaults.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestPaperEntity implements Parcelable {

    /**
     * Not parceled, so a copy rebuilt from a Parcel always has it false.
     */
    public boolean addViewFlag;

    @SerializedName("id")
    public String id;

    /**
     * With no SerializedName, Gson looks for a key named description; this link is parceled near
     * the end, right after sectionStr.
     */
    public TestPaperEntity description;

    @SerializedName("created")
    public String created;
    /**
     * categoryFlag is never written to the Parcel, so it reads back as 0 after a round trip.
     */
    @SerializedName("category_flag")
    public int categoryFlag;
    @SerializedName("supid")
    public int supid;
    @SerializedName("level")
    public int level;
    @SerializedName("pid")
    public String pid;
    @SerializedName("pager_id")
    public String pagerId;
    @SerializedName("category")
    public int category;
    @SerializedName("module_id")
    public int moduleId;
    @SerializedName("area_type")
    public int areaType;
    @SerializedName("is_pager")
    public int isPager;
    @SerializedName("page_flag")
    public int pageFlag;
    @SerializedName("flag")
    public String flag;
    /**
     * Starts as an empty string when the no-arg constructor runs and the key is missing, but a
     * JSON null, or a null that was parceled, leaves it null.
     */
    @SerializedName("astring")
    public String astring = "";
    @SerializedName("sense")
    public String sense;
    @SerializedName("sound_eng_pieces")
    public String soundEngPieces;
    @SerializedName("sound_eng")
    public String soundEng;
    @SerializedName("pic")
    public String pic;
    @SerializedName("answer")
    public String answer;
    @SerializedName("answer")
    public List<String> answers;
    @SerializedName("answer")
    public List<AnswersEntity> answero;
    @SerializedName("score")
    public String score;
    @SerializedName("explained")
    public String explained;
    @SerializedName("stitle_type")
    public int stitleType;
    @SerializedName("skey_point")
    public String skeyPoint;
    @SerializedName("skey_point")
    public List<AnswersEntity> skeyPoints;
    @SerializedName("wait_time")
    public double waitTime;
    @SerializedName("answer_time")
    public double answerTime;
    @SerializedName("speriod_time")
    public String speriodTime;
    @SerializedName("playnumber")
    public int playnumber;
    @SerializedName("playtime")
    public double playtime;
    @SerializedName("display")
    public int display;
    @SerializedName("eng_url")
    public String engUrl;
    @SerializedName("sound_eng_url")
    public String soundEngUrl;
    @SerializedName("eng_pieces_url")
    public String engPiecesUrl;
    @SerializedName("pic_url")
    public String picUrl;
    @SerializedName("engine_text")
    public String engineText;
    @SerializedName("answerStr")
    public String answerStr;

    /**
     * These four links, and the numbered fields below through questionFor174, are not parceled, so
     * a copy rebuilt from a Parcel has all of them null.
     */
    public TestPaperEntity bigQuestionDes;
    public TestPaperEntity bigQuestionDes2;
    public TestPaperEntity bigQuestion;
    public TestPaperEntity bigQuestionDesBeijin;

    //106特有音频
    public TestPaperEntity audioQuestionDesFor106;

    //161特有========================================================================
    public List<TestPaperEntity> questionDesFor161;

    //171特有=========================================================================
    public TestPaperEntity dialogueFor171;
    public List<TestPaperEntity> questionFor171;

    //173特有==========================================================================
    public TestPaperEntity promptFor173;
    public List<TestPaperEntity> questionFor173;


    //174特有===========================================================================
    public TestPaperEntity originalFor174;
    public TestPaperEntity promptFor174;
    public TestPaperEntity questionFor174;


    /**
     * Written with writeParcelable and read with this class's loader, so it carries its own nested
     * subtree.
     */
    public TestPaperEntity sectionStr;

    /**
     * Defaults to an empty string and is parceled as a String, so a round trip keeps its value
     * unless it was set to null.
     */
    public String describeTitle = "";
    public List<TestPaperEntity> describeChilds;

    public List<TestPaperEntity> promptChilds;

    /**
     * Each nested node is parceled recursively through CREATOR, so a node that reached one of its
     * ancestors through a parceled link would recurse without end.
     */
    @SerializedName("child")
    public List<TestPaperEntity> child;
    @SerializedName("prepare_load_list")
    public PrepareLoadListEntity prepareLoadList;
    @SerializedName("pager")
    public PagerEntity pager;

    /**
     * Stored as a single byte in the Parcel: 1 for true, 0 for false, and any nonzero byte reads
     * back as true.
     */
    public boolean isPlayer;


    public TestPaperEntity() {
    }

    protected TestPaperEntity(Parcel in) {
        this.id = in.readString();
        this.created = in.readString();
        this.supid = in.readInt();
        this.level = in.readInt();
        this.pid = in.readString();
        this.pagerId = in.readString();
        this.category = in.readInt();
        this.moduleId = in.readInt();
        this.areaType = in.readInt();
        this.isPager = in.readInt();
        this.pageFlag = in.readInt();
        this.flag = in.readString();
        this.astring = in.readString();
        this.sense = in.readString();
        this.soundEngPieces = in.readString();
        this.soundEng = in.readString();
        this.pic = in.readString();
        this.answer = in.readString();
        // The three answer fields are read back to back as a String, a String list and a typed
        // AnswersEntity list; each list comes back null if it was null when written.
        this.answers = in.createStringArrayList();
        this.answero = in.createTypedArrayList(AnswersEntity.CREATOR);
        this.score = in.readString();
        this.explained = in.readString();
        this.stitleType = in.readInt();
        this.skeyPoint = in.readString();
        this.skeyPoints = in.createTypedArrayList(AnswersEntity.CREATOR);
        this.waitTime = in.readDouble();
        this.answerTime = in.readDouble();
        this.speriodTime = in.readString();
        this.playnumber = in.readInt();
        this.playtime = in.readDouble();
        this.display = in.readInt();
        this.engUrl = in.readString();
        this.soundEngUrl = in.readString();
        this.engPiecesUrl = in.readString();
        this.picUrl = in.readString();
        this.engineText = in.readString();
        this.answerStr = in.readString();
        // child is read before prepareLoadList and pager; for a nested tree, this call runs the
        // constructor once for each descendant.
        this.child = in.createTypedArrayList(TestPaperEntity.CREATOR);
        this.prepareLoadList = in.readParcelable(PrepareLoadListEntity.class.getClassLoader());
        this.pager = in.readParcelable(PagerEntity.class.getClassLoader());
        this.sectionStr = in.readParcelable(TestPaperEntity.class.getClassLoader());
        this.description = in.readParcelable(TestPaperEntity.class.getClassLoader());
        this.describeTitle = in.readString();
        this.describeChilds = in.createTypedArrayList(TestPaperEntity.CREATOR);
        this.promptChilds = in.createTypedArrayList(TestPaperEntity.CREATOR);
        this.isPlayer = in.readByte() != 0;
    }

    @Override
    public String toString() {
        // Prints only id, so nested children and the large text fields never appear in this
        // output.
        return "TestPaperEntity{" +
                "id='" + id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.created);
        dest.writeInt(this.supid);
        dest.writeInt(this.level);
        dest.writeString(this.pid);
        dest.writeString(this.pagerId);
        dest.writeInt(this.category);
        dest.writeInt(this.moduleId);
        dest.writeInt(this.areaType);
        dest.writeInt(this.isPager);
        dest.writeInt(this.pageFlag);
        dest.writeString(this.flag);
        dest.writeString(this.astring);
        dest.writeString(this.sense);
        dest.writeString(this.soundEngPieces);
        dest.writeString(this.soundEng);
        dest.writeString(this.pic);
        dest.writeString(this.answer);
        dest.writeStringList(this.answers);
        dest.writeTypedList(this.answero);
        dest.writeString(this.score);
        dest.writeString(this.explained);
        dest.writeInt(this.stitleType);
        dest.writeString(this.skeyPoint);
        dest.writeTypedList(this.skeyPoints);
        dest.writeDouble(this.waitTime);
        dest.writeDouble(this.answerTime);
        dest.writeString(this.speriodTime);
        dest.writeInt(this.playnumber);
        dest.writeDouble(this.playtime);
        dest.writeInt(this.display);
        dest.writeString(this.engUrl);
        dest.writeString(this.soundEngUrl);
        dest.writeString(this.engPiecesUrl);
        dest.writeString(this.picUrl);
        dest.writeString(this.engineText);
        dest.writeString(this.answerStr);
        // writeTypedList writes a count, or -1 for a null list, and then each element without its
        // class name, which is why the reader must pass TestPaperEntity.CREATOR.
        dest.writeTypedList(this.child);
        dest.writeParcelable(this.prepareLoadList, flags);
        dest.writeParcelable(this.pager, flags);
        dest.writeParcelable(this.sectionStr, flags);
        dest.writeParcelable(this.description, flags);
        dest.writeString(this.describeTitle);
        dest.writeTypedList(this.describeChilds);
        dest.writeTypedList(this.promptChilds);
        dest.writeByte(this.isPlayer ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by the constructor's createTypedArrayList calls for child, describeChilds and
     * promptChilds, and by Parcel whenever readParcelable meets this class.
     */
    public static final Creator<TestPaperEntity> CREATOR = new Creator<TestPaperEntity>() {
        @Override
        public TestPaperEntity createFromParcel(Parcel source) {
            return new TestPaperEntity(source);
        }

        @Override
        public TestPaperEntity[] newArray(int size) {
            return new TestPaperEntity[size];
        }
    };
}
