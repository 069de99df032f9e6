drop table if exists setup_note;
create table setup_note(id serial primary key, text varchar(50));
insert into setup_note(text) values ('初始化');
